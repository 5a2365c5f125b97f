// Part of the backend stand-in (see StubServer): hands each area of the API its script paths.
package com.daltabex.stub;

final class Areas {

    private Areas() {
    }

    static void register(StubServer server) {
        AccountArea.register(server);
        FortuneArea.register(server);
        TellerArea.register(server);
    }
}
