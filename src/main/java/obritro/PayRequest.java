/*
 * A request to the cashier server for a merchant's payment: which merchant, which prepaid order,
 * and the scene it is asked in.
 */
package obritro;

public class PayRequest {
    public final String partnerId;
    public final String appId;
    public final String prepayId;
    public String scene = "";

    public PayRequest(String partnerId, String appId, String prepayId) {
        this.partnerId = partnerId;
        this.appId = appId;
        this.prepayId = prepayId;
    }
}
