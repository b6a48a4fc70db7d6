/*
 * Marks a sendable message and adds a byte-encoding method whose default returns null unless an
 * implementer overrides it.
 */
package com.vivo.castmodule.common.p2p;

import com.vivo.castmodule.SerializableMessage;

public interface ICastModuleISendAble extends SerializableMessage {

    default byte[] toByteArray(){
        return null;
    }
}
