/*
 * Builds the two pages of the steps pager from a StepDataItem and a steps count passed in
 * separately. Each page inflates the same layout and fills a "value of target" string with
 * comma-formatted numbers. Pages are added to the container when created and removed when
 * destroyed, and the page view itself serves as the pager's key object.
 */
package activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.evvario.ihp.R;

import utilities.NumberUtility;

/**
 * Two pages on the steps dashboard: steps taken out of the tier's target, and points earned out
 * of the target points.
 */
public class StepChallengeViewPagerAdapter extends PagerAdapter {

    public Context context;
    public StepDataItem stepDataItem;
    /**
     * Page 0 shows the steps from this field, not stepDataItem.stepsTaken.
     */
    public String stepsTaken;
    private final NumberUtility numberUtility = new NumberUtility();

    public StepChallengeViewPagerAdapter(Context context, StepDataItem stepDataItem, String stepsTaken) {
        this.context = context;
        this.stepDataItem = stepDataItem;
        this.stepsTaken = stepsTaken;
    }

    @Override
    public int getCount() {
        // Fixed at two; any position other than 0 shows the points page.
        return 2;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_step_data_page, container, false);
        TextView value = page.findViewById(R.id.tv_step_data_value);
        TextView label = page.findViewById(R.id.tv_step_data_label);
        if (position == 0) {
            value.setText(context.getString(R.string.format_value_of_target,
                    numberUtility.putCommas(stepsTaken), numberUtility.putCommas(stepDataItem.targetScore)));
            label.setText(R.string.label_steps_taken);
        } else {
            value.setText(context.getString(R.string.format_value_of_target,
                    numberUtility.putCommas(stepDataItem.totalPoints), numberUtility.putCommas(String.valueOf(stepDataItem.targetPoints))));
            label.setText(R.string.label_points_earned);
        }
        // PagerAdapter leaves it to the adapter to add the page to the container; without this
        // line the page would never appear.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Matches because instantiateItem returns the page view itself as the key object.
        return view == object;
    }
}
