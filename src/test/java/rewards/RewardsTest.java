/*
 * Follows rewards from the list at drawer position 4 through to redemption. The tests cover the
 * detail screen's address book built from postal-code lookups, point checks on redeeming, the
 * redeemed tab, and the map's markers and geofences. Tests sign in through the helper or by
 * putting a token into both the backend sessions and the app preferences. Three helpers wait for
 * the loaded list, a loaded detail screen and the latest toast text.
 */
package rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import application.AppTestCase;
import application.MyApplication;
import com.evvario.ihp.R;
import dashboard.MainActivity;
import fragment.LocalRewardDetailActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import utils.SharedDatabase;

public class RewardsTest extends AppTestCase {

    private static RewardsFragment rewards(MainActivity main) {
        main.onNavigationDrawerItemSelected(4, 0, "");
        // The wait needs a known reward title, so the list has loaded before callers read its view
        // holders.
        waitFor("the rewards", () -> dashboard(main) instanceof RewardsFragment && screenText(dashboard(main).getView()).contains("Coffee voucher"));
        return (RewardsFragment) dashboard(main);
    }

    private static LocalRewardDetailActivity detail(Intent intent) {
        LocalRewardDetailActivity detail = launch(LocalRewardDetailActivity.class, intent);
        // A non-empty name shows the reward's data has arrived.
        waitFor("the reward", () -> detail.tvName.getText().length() > 0);
        return detail;
    }

    private static void toast(String text) {
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRewardIsRedeemedToAnAddressFoundByPostalCodeAndItsPointsAreSpent() {
        MainActivity main = signIn("ana@example.com", "walk-1234");
        RewardsFragment rewards = rewards(main);
        String list = screenText(rewards.getView());
        // The message argument prints the whole list text if the check fails; two seeded titles
        // must not be listed.
        assertTrue(list, list.contains("Your points: 145") && list.contains("Gym day pass") && !list.contains("Spa afternoon") && !list.contains("Harbour"));
        rewards.rvRewards.findViewHolderForAdapterPosition(0).itemView.performClick();
        LocalRewardDetailActivity coffee = detail(nextStarted(main, LocalRewardDetailActivity.class));
        assertEquals("Coffee voucher", coffee.tvName.getText().toString());

        // Redeeming before any address is chosen must be refused with a toast.
        coffee.findViewById(R.id.btn_redeem).performClick();
        toast("Choose a delivery address.");
        coffee.etPostalCode.setText("238823");
        coffee.findViewById(R.id.btn_find).performClick();
        waitFor("the postal address", () -> coffee.tvPostalAddress.getText().toString().contains("Orchard Tower"));
        coffee.etRecipient.setText("Ana Lim");
        coffee.findViewById(R.id.btn_add_address).performClick();
        // The added address must come back checked, and that is what lets the next redeem go
        // through.
        waitFor("the new address, chosen", () -> coffee.rgAddresses.getCheckedRadioButtonId() != -1);
        coffee.findViewById(R.id.btn_redeem).performClick();
        // 145 − 50 = 95 points remain, and the stored redemption records the 50 points spent.
        toast("Redeemed: 95 points left.");
        assertEquals(50, backend.table("redemptions").get(0).getAsJsonObject().get("points").getAsInt());

        // The detail screen is opened by pk alone, and the address saved above must already be
        // listed.
        LocalRewardDetailActivity gym = detail(new Intent().putExtra("pk", 2));
        waitFor("the addresses", () -> gym.rgAddresses.getChildCount() == 1);
        gym.rgAddresses.check(gym.rgAddresses.getChildAt(0).getId());
        gym.findViewById(R.id.btn_redeem).performClick();
        // The gym pass needs 120 points against 95, so no second redemption is stored.
        toast("Not enough points: the reward needs 120, you have 95.");
        assertEquals(1, backend.table("redemptions").size());

        rewards.getView().findViewById(R.id.btn_redeemed).performClick();
        // The redeemed tab shows the lowered balance and a Processing state.
        waitFor("the redeemed list", () -> screenText(rewards.getView()).contains("Your points: 95") && screenText(rewards.getView()).contains("Processing"));
        assertTrue(screenText(rewards.rvRewards), screenText(rewards.rvRewards).startsWith("Coffee voucher\n50 points"));
    }

    @Test
    public void theMapShowsAndWatchesTheRewardsPlaces() {
        // The backend maps ana-token to user 1, and the app reads the token from preferences, so
        // no sign-in screen is involved.
        backend.sessions.put("ana-token", 1);
        SharedDatabase.getInstance(RuntimeEnvironment.getApplication()).setPreferenceValue("token", "ana-token");
        MainActivity main = launch(MainActivity.class, new Intent());
        main.showRewardsOnMap();
        RewardzOnMapActivity map = launch(RewardzOnMapActivity.class, nextStarted(main, RewardzOnMapActivity.class));
        waitFor("the markers", () -> map.markers.size() == 2);
        // There are two markers; the first one's text begins with the reward and then its place.
        assertTrue(map.markers.get(0).toString().startsWith("Coffee voucher (Riverside Cafe"));
        // Each place on the map is also watched as a geofence.
        assertEquals(2, MyApplication.getInstance().getGeofenceGoogleApiHelper().watched.size());
    }

    @Test
    public void anAddressIsDeletedAndAnUnknownPostalCodeAddsNone() {
        backend.sessions.put("ben-token", 2);
        SharedDatabase.getInstance(RuntimeEnvironment.getApplication()).setPreferenceValue("token", "ben-token");
        // Ben, user 2, already has one saved address.
        LocalRewardDetailActivity detail = detail(new Intent().putExtra("pk", 1));
        waitFor("Ben's address", () -> detail.rgAddresses.getChildCount() == 1);
        detail.etPostalCode.setText("999999");
        detail.findViewById(R.id.btn_find).performClick();
        // An unknown postal code gives a toast and leaves nothing to add, so adding is refused as
        // well.
        toast("No address is known for the postal code 999999.");
        detail.findViewById(R.id.btn_add_address).performClick();
        toast("Find the address of a postal code first.");

        detail.rgAddresses.check(detail.rgAddresses.getChildAt(0).getId());
        detail.findViewById(R.id.btn_delete_address).performClick();
        waitFor("the deletion", () -> detail.rgAddresses.getChildCount() == 0);
        // Deleting the checked address also removes it from the backend's table.
        assertEquals(0, backend.table("addresses").size());
    }
}
