/*
 * Maps a ClientType to a BaseClient and to its default port. The last type passed to create is
 * kept in the static currentType, so createCurrent and currentPort repeat that choice. XMPP builds
 * a new XmppImClient on each call. OKWP returns the shared OkwpClient instance, so repeated
 * creates for OKWP hand back the same object with its listeners and state.
 */
package com.ixnotia.imlib;

import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.okwp.OkwpClient;
import com.ixnotia.imlib.xmpp.XmppImClient;

public class ClientFactory {
    public enum ClientType {
        XMPP,
        OKWP
    }

    public static ClientType currentType = ClientType.OKWP;

    public static BaseClient create(ClientType type) {
        // currentType is set before the branches, so even a call that ends in the fallback changes
        // it.
        currentType = type;
        if (type == ClientType.XMPP) {
            return new XmppImClient();
        }
        if (type == ClientType.OKWP) {
            return OkwpClient.getInstance();
        }
        // Reached only for a null type, since both enum values return above; the result reports
        // not connected, returns false for user info and ignores sends and history requests.
        return new BaseClient() {
            public boolean isConnected() {
                return false;
            }

            public void sendMessage(Message msg, String targetId) {
            }

            public void getHistory(String peerId, long startTime, long endTime) {
            }

            public boolean requestUserInfo(String targetId) {
                return false;
            }
        };
    }

    public static BaseClient createCurrent() {
        return create(currentType);
    }

    public static int portFor(ClientType type) {
        if (type == ClientType.XMPP) {
            return XmppImClient.DEFAULT_PORT;
        }
        if (type == ClientType.OKWP) {
            return OkwpClient.DEFAULT_PORT;
        }
        // A null type gets the XMPP port.
        return XmppImClient.DEFAULT_PORT;
    }

    public static int currentPort() {
        return portFor(currentType);
    }
}
