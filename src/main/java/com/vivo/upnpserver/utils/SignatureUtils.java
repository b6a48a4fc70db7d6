/*
 * Checks whether an installed package's signing certificate fingerprint is in a fixed list of
 * accepted MD5, SHA-1 or SHA-256 values. Each check fetches the package's signatures from the
 * package manager, hashes one with the chosen algorithm into lowercase hex, upper-cases it and
 * looks it up in the list for that algorithm. A package that cannot be found yields an empty
 * string, which matches no entry, so the check returns false.
 */
package com.vivo.upnpserver.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class SignatureUtils {
    /**
     * Holds accepted fingerprints as uppercase hex with no separators; a lookup only matches when
     * the computed digest is formatted the same way.
     */
    public static ArrayList<String> md5Whitelist = new ArrayList<>();
    public static ArrayList<String> sha1Whitelist = new ArrayList<>();
    public static ArrayList<String> sha256Whitelist = new ArrayList<>();

    static {
        // Entries are added in turns, one per list, eight to each list.
        md5Whitelist.add("CB3817D94474EE58AB37D0825BD25F69");
        sha1Whitelist.add("283D60DDCD20C56EA1719CE90527F1235AE80EFA");
        sha256Whitelist.add("BCC35D4D3606F154F0402AB7634E8490C0B244C2675C3C6238986987024F0C02");
        md5Whitelist.add("167ED5F1830E8B0216826F0463ED4B1D");
        sha1Whitelist.add("554A29CE2776D9BA961BF496F9D5A38FD45E1500");
        sha256Whitelist.add("915191FCCF5058FA4B21C9C8EA8897040D313D18838850E986FC00055117D1DB");
        md5Whitelist.add("64FD7E8B39956DA855D0F90CEFB8B5D4");
        sha1Whitelist.add("0273E95E2365DF1830F2BC6A9D4B443386E57BD4");
        sha256Whitelist.add("6C0BE8B736A4C99A5A9D699F361407CA58DFEC968A571A7B12B6D68C055EE6F4");
        md5Whitelist.add("DFAE06FBDCFB336619B8C0BD12B13A24");
        sha1Whitelist.add("C3826D6196226AF4A920E06A68F80EE6F763F673");
        sha256Whitelist.add("CEA09EF5F1C3118587C016962CDC2289A0BAB9E33CB39F277277C1EAD3297C06");
        md5Whitelist.add("F3954E6187BA6117C5B327DCC4C44570");
        sha1Whitelist.add("D7A53A5D7C3D0EFB5E80168B4DB4E7B5DC52CB99");
        sha256Whitelist.add("6EB1247A3AF86A2F24153EEDEBFE15D965C7834CB8AFD5948B46ACEC2A5BF7C3");
        md5Whitelist.add("CB8E7096DFC8E33DD1CBF23A2FA0F298");
        sha1Whitelist.add("58F68BAE7403FB28FD690A52B921A2FE0243F56A");
        sha256Whitelist.add("652725A4783A987867B58423A8F3EFE5F574BA41E171608917DE52FB6020C432");
        md5Whitelist.add("04E650494D89D8E1E3016BEEDAED59B7");
        sha1Whitelist.add("0AC5AB2D28F9BF41F4898CEF003F071581BE69C2");
        sha256Whitelist.add("0774AB0E41F3816FD005AE6B60C3CECDF20730875EA071F5873E1DC28D324A46");
        md5Whitelist.add("CD833E563227DE9B4F5ADE8136734A01");
        sha1Whitelist.add("0898FD7E2D4D98C5DF9115225A299351D17FEAB8");
        sha256Whitelist.add("7E9256C549AB48CFE6CBC308C9666808D551A7004A130801CBDBA3336C0ED849");
    }

    public static boolean checkMd5Signature(String str, Context context) {
        // getSignatureDigest emits lowercase hex while the lists are uppercase, so the digest is
        // upper-cased before the lookup; the SHA-1 and SHA-256 checks do the same.
        String upperCase = getSignatureString(context, str, "MD5").toUpperCase();
        Logger2.debug("StaticCheckSign", "checkMd5Signature = " + md5Whitelist.contains(upperCase));
        return md5Whitelist.contains(upperCase);
    }

    public static boolean checkSha1Signature(String str, Context context) {
        String upperCase = getSignatureString(context, str, "SHA1").toUpperCase();
        Logger2.debug("StaticCheckSign", "checkSha1Signature = " + sha1Whitelist.contains(upperCase));
        return sha1Whitelist.contains(upperCase);
    }

    public static boolean checkSha256Signature(String str, Context context) {
        String upperCase = getSignatureString(context, str, "SHA-256").toUpperCase();
        Logger2.debug("StaticCheckSign", "checkSha256Signature = " + sha256Whitelist.contains(upperCase));
        return sha256Whitelist.contains(upperCase);
    }

    /**
     * Returns "error!" when the algorithm is unavailable; upper-cased, that matches no list entry.
     */
    private static String getSignatureDigest(Signature signature, String str) {
        byte[] byteArray = signature.toByteArray();
        String str2 = "error!";
        try {
            MessageDigest instance = MessageDigest.getInstance(str);
            if (instance != null) {
                byte[] digest = instance.digest(byteArray);
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // OR-ing with 256 forces a three-digit hex string and substring(1, 3) keeps
                    // its last two digits, so each byte becomes exactly two digits: byte 0x0A
                    // gives "10a" then "0a", and byte -1, masked to 255, gives "1ff" then "ff".
                    sb.append(Integer.toHexString(b & 255 | 256).substring(1, 3));
                }
                str2 = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            Logger2.error("StaticCheckSign", " getSignatureString " + e.toString());
        }
        return str2;
    }

    /**
     * Null when the package is not installed, after logging the exception.
     */
    private static Signature[] getSignatures(Context context, String str) {
        try {
            return context.getPackageManager().getPackageInfo(str, 64).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("StaticCheckSign", " getSignatures " + e.toString());
            return null;
        }
    }

    /**
     * Returns the empty string for a missing package, no signatures or an algorithm name other
     * than MD5, SHA1 or SHA-256.
     */
    private static String getSignatureString(Context context, String str, String str2) {
        Signature[] signatures = getSignatures(context, str);
        String str3 = "";
        if (signatures != null) {
            for (Signature signature : signatures) {
                if ("MD5".equals(str2)) {
                    str3 = getSignatureDigest(signature, "MD5");
                } else if ("SHA1".equals(str2)) {
                    return getSignatureDigest(signature, "SHA1");
                } else {
                    if ("SHA-256".equals(str2)) {
                        return getSignatureDigest(signature, "SHA-256");
                    }
                }
            }
        }
        return str3;
    }
}
