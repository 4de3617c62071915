/*
 * Checks payment for a logged-in user: payZTGame first reports an order from the server as message
 * 19 carrying a numeric order_id, then the payment SDK's result as message 3. The payment SDK
 * answers unpaid unless answerNextPayWith primes its next answer.
 */
package com.galbevel.jujias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ztgame.mobileappsdk.common.ZTMessage;
import com.ztgame.mobileappsdk.common.ZTPayInfo;
import com.ztgame.websdk.payment.common.SDKLibPlatform;

import org.junit.Test;

public class PayTest extends SdkTestBase {

    @Test
    public void payCreatesAnOrderAndReportsTheSdkResult() {
        loginAs("wp_payer01", "secret01");

        plugin.payZTGame(gem(600, "gem60"));
        ZTMessage order = awaitMessage(19);
        assertEquals(0, order.errcode);
        String orderId = (String) order.get("order_id");
        assertTrue(orderId, orderId.matches("\\d+"));
        assertEquals(1, awaitMessage(3).errcode); // the payment SDK answers unpaid

        // With the next answer primed, the second payment reports errcode 0, and its order gets an
        // id different from the first.
        SDKLibPlatform.getInstance().answerNextPayWith(10);
        plugin.payZTGame(gem(600, "gem60"));
        assertNotEquals(orderId, awaitMessage(19).get("order_id"));
        assertEquals(0, awaitMessage(3).errcode);
    }

    @Test
    public void anOrderTheServerRefusesFailsWithoutAnOrderMessage() {
        loginAs("wp_payer02", "secret02");

        // A null product id makes the server refuse the order, so only the pay result -1 arrives.
        plugin.payZTGame(gem(600, null));
        assertEquals(-1, awaitMessage(3).errcode);
        // No queued message may have code 19.
        for (Object[] m : messages) {
            assertNotEquals(19, m[0]);
        }
    }

    private static ZTPayInfo gem(int fen, String productId) {
        ZTPayInfo info = new ZTPayInfo();
        info.setAmount(fen);
        info.setProductId(productId);
        info.setProductName("60 gems");
        return info;
    }

}
