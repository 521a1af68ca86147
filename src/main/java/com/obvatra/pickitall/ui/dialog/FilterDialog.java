/*
 * Lets the user choose status checkboxes and a rating range, then reports them through
 * FilterListener when Apply is pressed. The two rating views check each other so that the lower
 * bound never goes above the upper bound. Nothing is written back to Filters here; Cancel simply
 * drops the choices.
 */
package com.obvatra.pickitall.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.obvatra.pickitall.R;
import com.obvatra.pickitall.common.filter.Filters;
import com.obvatra.pickitall.ui.view.DialogCheckbox;
import com.obvatra.pickitall.ui.view.RatingView;

public class FilterDialog extends AppDialog {

    public FilterDialog(Context context, Filters filter, final FilterListener listener) {
        super(context);
        setTitle(R.string.action_filter);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_filter, null);
        // The order here must match the status array from Filters: index 0 is picked, 1 is
        // rejected, 2 is unpicked. The loop below needs status to have at most three entries.
        final DialogCheckbox[] statusCheckboxes = new DialogCheckbox[] {
                (DialogCheckbox) view.findViewById(R.id.filter_status_picked),
                (DialogCheckbox) view.findViewById(R.id.filter_status_rejected),
                (DialogCheckbox) view.findViewById(R.id.filter_status_unpicked)
        };

        // Checkbox changes are written into this copy, which the filter takes only on Apply.
        final boolean[] status = filter.getStatus();
        for (int i = 0; i < status.length; i++) {
            // A final copy of the loop index is needed so each listener updates its own slot.
            final int index = i;
            statusCheckboxes[index].setChecked(status[index]);
            statusCheckboxes[index].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    status[index] = isChecked;
                }
            });
        }

        final RatingView ratingFrom = (RatingView) view.findViewById(R.id.filter_rate_from);
        ratingFrom.setRating(filter.getRateFrom());
        final RatingView ratingTo = (RatingView) view.findViewById(R.id.filter_rate_to);
        ratingTo.setRating(filter.getRateTo());

        ratingTo.resetToMax();
        // The lower-bound listener answers true only when the new value is at or below the current
        // upper bound: with upper 3, a lower value of 4 gets false.
        ratingFrom.setOnRateChangeListener(new RatingView.OnRateChangeListener() {
            @Override
            public boolean onRateChanged(int rate) {
                return rate <= ratingTo.getRating();
            }
        });
        // Mirrors the rule above: the upper bound is accepted only when it is at or above the
        // current lower bound.
        ratingTo.setOnRateChangeListener(new RatingView.OnRateChangeListener() {
            @Override
            public boolean onRateChanged(int rate) {
                return rate >= ratingFrom.getRating();
            }
        });

        addLayoutView(view);
        // The dialog dismisses before this runs, because dismiss-on-click is on by default. The
        // listener gets the same status array the checkboxes edited.
        setPositiveButton(R.string.dialog_apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onFilterSelected(status, ratingFrom.getRating(), ratingTo.getRating());
                }
            }
        });
        setNegativeButton(R.string.dialog_cancel, null);
    }

    public interface FilterListener {

        void onFilterSelected(boolean[] status, int rateFrom, int rateTo);
    }
}
