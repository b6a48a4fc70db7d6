package com.vivo.vcodeimpl.identifier;

/** Stand-in for the analytics SDK's device identifier source: the app supplies each id, or null. */
public interface IIdentifier {
    String getOaid();

    String getAaid();

    String getVaid();

    String getAsid();

    String getDid();

    String getGaid();

    String getEmmcid();

    String getSN();

    String getGuid();
}
