/*
 * Shows a full-screen dialog of wheel pickers for choosing a height in centimetres or in feet and
 * inches. It keeps the current pick as metres in heightMeters, and on Done it stores that value
 * through AppSettings.setHeight and notifies the observer. showHeightDialog builds a fresh dialog
 * on each call. The dialog starts on the first centimetre entry, or on the stored height if one
 * exists. Each unit tab reloads the wheel data and selects the stored height again. Wheel
 * listeners update the selected strings, the numeric parts and heightMeters, and they refresh the
 * label after a 100 ms delay. Done accepts only 0.91–3 m; otherwise it shows a toast and reopens
 * the dialog.
 */
package ellanor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.aigestudio.wheelpicker.WheelPicker;
import com.evvario.ihp.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HeightManager {
    public Activity mActivity = null;
    public Dialog dialog = null;
    public WheelPicker wheelPickerFt, wheelPickerInch, wheelPickerCM;
    public TextView tvYourHeight, tvFtInch, tvCM;
    public String selectedFt, selectedInch, selectedCm;
    /**
     * heightMeters is the value Done saves. The other three hold the numbers of the latest wheel
     * picks, so the feet and inch wheels each convert using the other wheel's last value.
     */
    public float heightMeters, heightCm, heightFt, heightInch;
    public IHeightManagerObserver mObserver;
    /**
     * Guards against opening a second dialog; it is set when the dialog opens and cleared by
     * Cancel and Done.
     */
    public boolean mIsDialogShown = false;

    public HeightManager(FragmentActivity activity, IHeightManagerObserver observer) {
        mActivity = activity;
        mObserver = observer;
        // showHeightDialog replaces this instance, so before the first show getDialog returns a
        // dialog that has never been shown.
        dialog = new Dialog(mActivity);
    }

    /**
     * For example, a pick of 176 cm gives 1.76 m.
     */
    private void convertHeightInMeterFromCM(float h) {
        heightMeters = h / 100;
    }

    /**
     * The value goes feet → inches → metres, and is then formatted in scientific form with two
     * decimals and parsed back, which keeps three significant figures. For 5 ft 9 in: 69 in ×
     * 0.0254 = 1.7526 → "1.75E0" → 1.75. Locale.ENGLISH keeps '.' as the decimal mark, so
     * parseFloat can read the text.
     */
    private void convertHeightInMeterFromFtInch(float ft, float inch) {
        float totalInch = ft * 12 + inch;
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat decimalFormat = new DecimalFormat("0.00E0", symbols);
        heightMeters = Float.parseFloat(decimalFormat.format((totalInch * 0.0254f)));
    }

    @NonNull
    private List<String> setCMData() {
        List<String> cmStringList = new ArrayList<>();

        // Entries run from "92 cm" to "239 cm"; the first entry, 0.92 m, lies just above Done's
        // 0.91 m lower limit.
        for (int i = 92; i < 240; i++) {
            cmStringList.add(i + " cm");
        }

        return cmStringList;
    }

    @NonNull
    private List<String> setFtData() {
        List<String> ftStringList = new ArrayList<>();
        // Entries run from "3 ft" to "7 ft"; 3 ft 0 in converts to 0.914 m.
        for (int i = 3; i < 8; i++) {
            ftStringList.add(i + " ft");
        }
        return ftStringList;
    }

    @NonNull
    private List<String> setInchData() {
        List<String> inchStringList = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            inchStringList.add(i + " in");
        }
        return inchStringList;
    }

    /**
     * Rounds the stored metres to whole inches and splits them into feet and inches. The first
     * step makes ft 0 for any realistic height, so y is just modFeet × 12. For 1.75 m: 68.9 → 69
     * in, modFeet 5, y 60, inch 9, giving "5 ft 9 in". If no wheel entry matches, that wheel and
     * its number keep their earlier values.
     */
    private void setPreviousHeightFtAndInch() {
        if (AppSettings.getHeight(mActivity) != 0) {
            double heightInInches = Math.round((AppSettings.getHeight(mActivity)) * 39.370078);
            int ft = (int) (heightInInches / 63360) * 63360;
            int modFeet = (int) (heightInInches - ft) / 12;
            int y = ft + (modFeet * 12);

            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
            DecimalFormat decimalFormat = new DecimalFormat("##", symbols);
            int inch = Integer.parseInt(decimalFormat.format((heightInInches - y)));
            String h = modFeet + " ft " + inch + " in";
            tvYourHeight.setText(h);

            for (int i = 0; i < wheelPickerFt.getData().size(); i++) {
                // Each entry is matched by stripping the unit and comparing the number text; the
                // entries are unique, so at most one matches.
                if (wheelPickerFt.getData().get(i).toString().replace("ft", "").trim().equals(String.valueOf(modFeet))) {
                    wheelPickerFt.setSelectedItemPosition(i);
                    selectedFt = String.valueOf(wheelPickerFt.getData().get(i));
                    heightFt = Float.parseFloat(selectedFt.replaceAll("[^0-9]", ""));
                }
            }
            for (int i = 0; i < wheelPickerInch.getData().size(); i++) {
                if (wheelPickerInch.getData().get(i).toString().replace("in", "").trim().equals(String.valueOf(inch))) {
                    wheelPickerInch.setSelectedItemPosition(i);
                    selectedInch = String.valueOf(wheelPickerInch.getData().get(i));
                    heightInch = Float.parseFloat(selectedInch.replaceAll("[^0-9]", ""));
                }
            }

            convertHeightInMeterFromFtInch(heightFt, heightInch);
        }
    }

    /**
     * If the rounded value falls outside 92–239 cm, no entry matches. The label still shows it,
     * but the wheel and heightMeters keep their earlier values.
     */
    private void setPreviousHeightInCm() {
        if (AppSettings.getHeight(mActivity) != 0) {
            // The stored height is in metres. It is rounded, so 1.756 m becomes 176 cm.
            int heightInCm = Math.round(AppSettings.getHeight(mActivity) * 100);
            tvYourHeight.setText(heightInCm + " cm");
            for (int i = 0; i < wheelPickerCM.getData().size(); i++) {
                if (wheelPickerCM.getData().get(i).toString().replace("cm", "").trim().equals(String.valueOf(heightInCm))) {
                    wheelPickerCM.setSelectedItemPosition(i);
                    selectedCm = String.valueOf(wheelPickerCM.getData().get(i));
                    heightCm = Float.parseFloat(selectedCm.replaceAll("[^0-9]", ""));
                    convertHeightInMeterFromCM(heightCm);
                }
            }
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void showHeightDialog() {
        if (mIsDialogShown)
            return;

        // Captured at open time so the Cancel handler can tell whether a height existed before the
        // dialog appeared.
        float previousHeight = AppSettings.getHeight(mActivity);
        mIsDialogShown = true;
        // A new Dialog is made on each call, so all view fields and listeners below are rebound to
        // it.
        dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.height_manager_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvDone = dialog.findViewById(R.id.tvDone);
        tvYourHeight = dialog.findViewById(R.id.tvYourHeight);
        tvFtInch = dialog.findViewById(R.id.tvFtInch);
        tvCM = dialog.findViewById(R.id.tvCM);
        final LinearLayout llFtInch = dialog.findViewById(R.id.llFtInch);
        final LinearLayout llCM = dialog.findViewById(R.id.llCM);
        wheelPickerFt = dialog.findViewById(R.id.wheelFt);
        wheelPickerInch = dialog.findViewById(R.id.wheelInch);
        wheelPickerCM = dialog.findViewById(R.id.wheelCM);


        wheelPickerFt.setData(setFtData());
        wheelPickerInch.setData(setInchData());
        wheelPickerCM.setData(setCMData());


        // initial height value
        tvYourHeight.setText(wheelPickerCM.getData().get(0).toString());
        selectedCm = String.valueOf(wheelPickerCM.getData().get(0));
        heightCm = Float.parseFloat(selectedCm.replaceAll("[^0-9]", ""));
        convertHeightInMeterFromCM(heightCm);

        // Replaces the 92 cm default with the stored height when one exists.
        if (AppSettings.getHeight(mActivity) != 0) {
            setPreviousHeightInCm();
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mIsDialogShown = false;
                // A stored height of 0 both before and after Cancel closes the host activity, so
                // the screen is never left without a height.
                if (previousHeight == 0) {
                    // Posting to the UI thread means the check reads AppSettings after the current
                    // click has been handled.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppSettings.getHeight(mActivity) == 0) {
                                mActivity.finish();
                            }
                        }
                    });

                }
            }
        });
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Holds whatever the last conversion produced, from either unit tab.
                float tempHeight = heightMeters;
                mIsDialogShown = false;
                try {
                    // On rejection the dialog can reopen because mIsDialogShown was cleared above.
                    if (tempHeight < 0.91 || tempHeight > 3) {
                        Toast.makeText(mActivity, R.string.invalid_height, Toast.LENGTH_LONG).show();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showHeightDialog();
                            }
                        });
                    } else {
                        // The height is saved before onHeightSaved runs, so the observer reads the
                        // new value.
                        AppSettings.setHeight(mActivity, tempHeight);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mObserver.onHeightSaved();
                            }
                        });
                    }
                } catch (Exception e) {
                    Toast.makeText(mActivity, R.string.invalid_height, Toast.LENGTH_LONG).show();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showHeightDialog();
                        }
                    });

                }
            }
        });

        // Reloading the data resets the wheels, and then either the stored height or the first
        // entry is selected again.
        tvCM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The active tab gets the opaque colour; the other gets the same colour with 0x88
                // alpha.
                tvCM.setTextColor(Color.parseColor("#454D54"));
                tvFtInch.setTextColor(Color.parseColor("#88454D54"));
                llCM.setVisibility(View.VISIBLE);
                llFtInch.setVisibility(View.GONE);
                wheelPickerFt.setData(setFtData());
                wheelPickerInch.setData(setInchData());
                wheelPickerCM.setData(setCMData());

                if (AppSettings.getHeight(mActivity) != 0) {
                    setPreviousHeightInCm();
                } else {
                    tvYourHeight.setText(wheelPickerCM.getData().get(0).toString());
                    selectedCm = String.valueOf(wheelPickerCM.getData().get(0));
                    heightCm = Float.parseFloat(selectedCm.replaceAll("[^0-9]", ""));

                    convertHeightInMeterFromCM(heightCm);
                }
            }
        });

        tvFtInch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tvCM.setTextColor(Color.parseColor("#88454D54"));
                tvFtInch.setTextColor(Color.parseColor("#454D54"));
                llCM.setVisibility(View.GONE);
                llFtInch.setVisibility(View.VISIBLE);

                wheelPickerFt.setData(setFtData());
                wheelPickerInch.setData(setInchData());
                wheelPickerCM.setData(setCMData());

                if (AppSettings.getHeight(mActivity) != 0) {
                    setPreviousHeightFtAndInch();
                } else {
                    tvYourHeight.setText(wheelPickerFt.getData().get(0).toString() + " " + wheelPickerInch.getData().get(0));

                    selectedFt = String.valueOf(wheelPickerFt.getData().get(0));
                    selectedInch = String.valueOf(wheelPickerInch.getData().get(0));

                    heightFt = Float.parseFloat(selectedFt.replaceAll("[^0-9]", ""));
                    heightInch = Float.parseFloat(selectedInch.replaceAll("[^0-9]", ""));
                    convertHeightInMeterFromFtInch(heightFt, heightInch);
                }
            }
        });

        wheelPickerCM.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
                selectedCm = String.valueOf(wheelPickerCM.getData().get(i));
                // The label update is deferred by 100 ms on the current thread's looper. It reads
                // selectedCm when it runs, so it shows the latest pick, while heightMeters updates
                // at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvYourHeight.setText(selectedCm);
                    }
                }, 100);
                heightCm = Float.parseFloat(selectedCm.replaceAll("[^0-9]", ""));

                convertHeightInMeterFromCM(heightCm);
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }
        });

        wheelPickerFt.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
                selectedFt = String.valueOf(wheelPickerFt.getData().get(i));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // These defaults affect only the label text; heightFt and heightInch are
                        // unchanged.
                        if (selectedFt == null)
                            selectedFt = "2 ft";
                        if (selectedInch == null)
                            selectedInch = "1 in";
                        tvYourHeight.setText(selectedFt + " " + selectedInch);
                    }
                }, 100);
                heightFt = Float.parseFloat(selectedFt.replaceAll("[^0-9]", ""));

                // Uses heightInch as last set by the inch wheel, the stored height or the tab
                // default.
                convertHeightInMeterFromFtInch(heightFt, heightInch);
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }
        });

        wheelPickerInch.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int i) {

            }

            @Override
            public void onWheelSelected(int i) {
                selectedInch = String.valueOf(wheelPickerInch.getData().get(i));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedFt == null)
                            selectedFt = "2 ft";
                        if (selectedInch == null)
                            selectedInch = "1 in";
                        tvYourHeight.setText(selectedFt + " " + selectedInch);
                    }
                }, 100);
                heightInch = Float.parseFloat(selectedInch.replaceAll("[^0-9]", ""));

                convertHeightInMeterFromFtInch(heightFt, heightInch);
            }

            @Override
            public void onWheelScrollStateChanged(int i) {

            }
        });
        dialog.show();

    }

    /**
     * Opens the same dialog as showHeightDialog, with the same guard.
     */
    public void initializeHeight() {
        showHeightDialog();
    }
}
