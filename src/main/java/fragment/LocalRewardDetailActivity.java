/*
 * Shows one reward and redeems it to a chosen delivery address. onCreate requests both the reward
 * and the address list, and every reply comes back through onSuccess, which switches on the
 * service mode. The addresses are drawn as radio buttons whose view ids are the address pks, so
 * the checked id is what delete and redeem send. Adding an address takes two calls in order: a
 * postal-code lookup fills postalData, then addAddress builds the request from it. The pk in the
 * add reply is remembered so that the reloaded list checks the new address.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import application.MyApplication;

import com.bumptech.glide.Glide;
import com.evvario.ihp.R;

import dashboard.MainActivity;

import java.util.HashMap;

import model.AddNewAddressRequestModel;
import model.AddedAddressesModel;
import model.AddressesModel;
import model.PostalDataModel;
import model.RedeemRewardModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.GlobalVariables;
import retrofit.MyCallback;
import retrofit.RestCallback;
import retrofit.RestService;

import retrofit2.Call;
import retrofit2.Response;

import utils.BaseActivity;

/**
 * One reward, fetched from rewards/{pk}/ (extra pk). Opened from a push (extra isFromPush), back
 * leads to the dashboard. It is redeemed to one of the user's delivery addresses, which can be
 * added by postal code and deleted here.
 */
public class LocalRewardDetailActivity extends BaseActivity implements RestCallback {

    public int rewardPk;
    public boolean isFromPush;
    public TextView tvName, tvDescription, tvPoints;
    public ImageView ivReward;
    public RadioGroup rgAddresses;
    public EditText etPostalCode, etUnit, etRecipient;
    public TextView tvPostalAddress;
    /** The address found for the postal code postalCode, to be added. */
    public PostalDataModel postalData;
    /**
     * Captured when the lookup starts, so editing the postal-code field afterwards does not change
     * the code sent with the new address.
     */
    public String postalCode;
    /** The address to check when the list arrives (the one just added). */
    public int addedAddressPk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail);
        // Without the extra the pk is 0, and that value is still requested.
        rewardPk = getIntent().getIntExtra("pk", 0);
        isFromPush = getIntent().getBooleanExtra("isFromPush", false);
        tvName = findViewById(R.id.tv_reward_name);
        tvDescription = findViewById(R.id.tv_reward_description);
        tvPoints = findViewById(R.id.tv_reward_points);
        ivReward = findViewById(R.id.iv_reward);
        rgAddresses = findViewById(R.id.rg_addresses);
        etPostalCode = findViewById(R.id.et_postal_code);
        etUnit = findViewById(R.id.et_unit);
        etRecipient = findViewById(R.id.et_recipient);
        tvPostalAddress = findViewById(R.id.tv_postal_address);
        findViewById(R.id.back_arrow).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_find).setOnClickListener(v -> findPostalAddress());
        findViewById(R.id.btn_add_address).setOnClickListener(v -> addAddress());
        findViewById(R.id.btn_delete_address).setOnClickListener(v -> deleteAddress());
        findViewById(R.id.btn_redeem).setOnClickListener(v -> redeem());
        // Offline, neither request is sent and the toast is the only feedback.
        if (MyApplication.isInternetConnected()) {
            RestService.getInstance(this).rewardDetail(MyApplication.getInstance().getAuthToken(), String.valueOf(rewardPk),
                    new HashMap<>(), new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.REWARD_DETAIL));
            loadAddresses();
        } else {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadAddresses() {
        RestService.getInstance(this).getAddresses(MyApplication.getInstance().getAuthToken(),
                new MyCallback<>(this, this, false, GlobalVariables.SERVICE_MODE.GET_ADDRESSES));
    }

    private void findPostalAddress() {
        // Cleared first so that addAddress refuses to add until this lookup succeeds; a failed
        // lookup leaves it null.
        postalData = null;
        postalCode = etPostalCode.getText().toString().trim();
        tvPostalAddress.setText("");
        RestService.getInstance(this).fetchAddressFromPostalCode(MyApplication.getInstance().getAuthToken(), postalCode,
                new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.POSTAL_DATA));
    }

    private void addAddress() {
        if (postalData == null) {
            Toast.makeText(this, R.string.message_find_postal_code, Toast.LENGTH_SHORT).show();
            return;
        }
        AddNewAddressRequestModel address = new AddNewAddressRequestModel();
        address.name = etRecipient.getText().toString().trim();
        // Uses the code captured at lookup time, which matches postalData even if the field was
        // edited since.
        address.postalCode = postalCode;
        address.street = postalData.getStreet();
        address.building = postalData.getBuilding();
        address.city = postalData.getCity();
        // Unit and recipient are read from their fields when adding and are not checked here, so
        // either may be empty.
        address.unit = etUnit.getText().toString().trim();
        RestService.getInstance(this).addNewAddress(MyApplication.getInstance().getAuthToken(), address,
                new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.ADD_ADDRESSES));
    }

    private void deleteAddress() {
        // getCheckedRadioButtonId returns -1 when no button is checked; otherwise it is an address
        // pk, since onSuccess sets each button's id from a pk.
        if (rgAddresses.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, R.string.message_choose_address, Toast.LENGTH_SHORT).show();
            return;
        }
        RestService.getInstance(this).deleteAddress(MyApplication.getInstance().getAuthToken(), String.valueOf(rgAddresses.getCheckedRadioButtonId()),
                new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.DELETE_ADDRESS));
    }

    private void redeem() {
        if (rgAddresses.getCheckedRadioButtonId() == -1) {
            Toast.makeText(this, R.string.message_choose_address, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("reward", String.valueOf(rewardPk));
        // Both values go as strings: for reward 12 and checked address 34 the map holds reward=12
        // and address=34.
        params.put("address", String.valueOf(rgAddresses.getCheckedRadioButtonId()));
        RestService.getInstance(this).redeemReward(MyApplication.getInstance().getAuthToken(), params,
                new MyCallback<>(this, this, true, GlobalVariables.SERVICE_MODE.REDEEM_REWARD));
    }

    @Override
    public void onSuccess(@NonNull Response response, @NonNull GlobalVariables.SERVICE_MODE mode) {
        // Handled before the null-body guard, so a delete reply without a body still reloads the
        // list; the deleted address's button disappears with that reload.
        if (mode == GlobalVariables.SERVICE_MODE.DELETE_ADDRESS) {
            loadAddresses();
            return;
        }
        if (response.body() == null) {
            return;
        }
        switch (mode) {
            case GET_ADDRESSES:
                // Cleared first so that each reload replaces the buttons instead of appending a
                // second copy. This also drops the checked state, which is why a newly added
                // address is checked again below.
                rgAddresses.removeAllViews();
                for (AddedAddressesModel address : ((AddressesModel) response.body()).getResults()) {
                    RadioButton button = new RadioButton(this);
                    // The view id is the address pk, which deleteAddress and redeem read back
                    // through getCheckedRadioButtonId; the label is the model's toString.
                    button.setId(address.getPk());
                    button.setText(address.toString());
                    rgAddresses.addView(button);
                }
                // addedAddressPk stays set after the add, so every later reload, such as one after
                // a delete, checks that address again while it is still listed; the findViewById
                // test skips it once it is gone.
                if (addedAddressPk != 0 && rgAddresses.findViewById(addedAddressPk) != null) {
                    rgAddresses.check(addedAddressPk);
                }
                return;
            case POSTAL_DATA:
                postalData = (PostalDataModel) response.body();
                tvPostalAddress.setText(String.format("%s, %s, %s", postalData.getBuilding(), postalData.getStreet(), postalData.getCity()));
                return;
            case ADD_ADDRESSES:
                // Stored before the reload so that the GET_ADDRESSES branch can check the new
                // address when the list arrives.
                addedAddressPk = ((AddedAddressesModel) response.body()).getPk();
                loadAddresses();
                return;
            case REDEEM_REWARD:
                Toast.makeText(this, getString(R.string.message_redeemed, ((RedeemRewardModel) response.body()).getRemainingPoints()), Toast.LENGTH_LONG).show();
                // Goes back through onBackPressed, so a reward opened from a push also opens the
                // dashboard after redeeming.
                onBackPressed();
                return;
            default:
                break;
        }
        try {
            // Only REWARD_DETAIL, or a mode not handled above, reaches here. The body's string
            // form is parsed as a JSON object; a parse failure only prints the trace and leaves
            // the views unfilled.
            JSONObject reward = new JSONObject(response.body().toString());
            tvName.setText(reward.optString("name"));
            tvDescription.setText(reward.optString("description"));
            // optInt gives 0 when points is missing.
            tvPoints.setText(getString(R.string.label_reward_points, reward.optInt("points")));
            String image = reward.optString("image");
            // optString gives an empty string when image is missing, so no load starts; otherwise
            // the value is appended to the image base URL.
            if (!image.isEmpty()) {
                Glide.with(this).load(MyApplication.getInstance().getImgBaseUrl() + image).into(ivReward);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, GlobalVariables.SERVICE_MODE mode) {
        Toast.makeText(this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        if (isFromPush) {
            // isFromPush is false without the extra, so a normal open only finishes.
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
