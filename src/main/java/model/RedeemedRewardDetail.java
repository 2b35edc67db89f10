package model;

/**
 * Reply of redemption/{pk}/: one redemption with the address it goes to.
 */
public class RedeemedRewardDetail extends RedeemedRewards.Redemption {

    private AddedAddressesModel address;

    public AddedAddressesModel getAddress() {
        return address;
    }
}
