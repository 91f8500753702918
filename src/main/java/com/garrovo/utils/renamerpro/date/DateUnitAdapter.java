/*
 * Backs a RecyclerView of date-unit slots, each holding one date pattern piece such as "yyyy", or
 * DateUnitDialog.UNIT_NONE for an empty slot. The slot list starts as seven empty slots. setData
 * replaces it from a comma-separated string, getDateUnits writes it back the same way, and
 * setUnitForSlot changes single slots. Each bound row shows a short label for its unit, and a tap
 * reports the slot position through DateFormatInterface so the caller can choose a unit and store
 * it back. getDateFormat joins the non-empty slots into one pattern string.
 */
package com.garrovo.utils.renamerpro.date;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrovo.utils.renamerpro.R;

import java.util.ArrayList;
import java.util.List;

public class DateUnitAdapter extends RecyclerView.Adapter<DateUnitAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Ordered slot values: each entry is a pattern piece or UNIT_NONE, and the list size is the
     * row count.
     */
    private List<String> mUnits;

    private String mSeparator;

    private DateFormatInterface mCallback;

    public DateUnitAdapter(Context context, DateFormatInterface callback) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mUnits = new ArrayList<>();

        this.mCallback = callback;

        // set the default format to an empty format
        String[] unitTemp = (DateUnitDialog.UNIT_NONE + "," + DateUnitDialog.UNIT_NONE + ","
                + DateUnitDialog.UNIT_NONE+ "," + DateUnitDialog.UNIT_NONE+ ","
                + DateUnitDialog.UNIT_NONE+ "," + DateUnitDialog.UNIT_NONE+ ","
                + DateUnitDialog.UNIT_NONE).split(",");
        // Splitting the seven-part joined string gives seven UNIT_NONE entries, so a fresh adapter
        // shows seven blank slots and isValidFormat returns false.
        for (String s : unitTemp) {
            mUnits.add(s);
        }
    }

    // get the char format for a given separator
    public String getDateFormat(String separator) {
        // Returns null when every slot is UNIT_NONE, so callers must treat null as no format.
        String dateFormat = new String();

        // create the date format
        for (int i = 0; i<mUnits.size(); i++) {
            String unit = mUnits.get(i);

            // add non-empty date units
            if (!unit.equals(DateUnitDialog.UNIT_NONE)) {
                // Every kept unit is followed by the separator, so the loop leaves one trailing
                // separator. For example, slots yyyy,0,MM,0,dd,0,0 with "-" build "yyyy-MM-dd-",
                // and the final substring trims this to "yyyy-MM-dd".
                dateFormat += unit + separator;
            }
        }

        // no format, return
        if (dateFormat.isEmpty())
            return null;

        // get rid of the last separator and return the date format
        return dateFormat.substring(0, dateFormat.lastIndexOf(separator));
    }

    // get the date units in the comma-separated format
    public String getDateUnits() {
        // Joins all slots, UNIT_NONE included, with commas so the result fed back into setData
        // rebuilds the same list, e.g. "yyyy,0,MM,0,dd,0,0".
        StringBuilder units = new StringBuilder();

        for (int i = 0; i < mUnits.size(); i++) {
            units.append(mUnits.get(i));
            if (i < mUnits.size() - 1) {
                units.append(",");
            }
        }

        return units.toString();
    }

    @Override
    public int getItemCount() {
        return mUnits.size();
    }

    public String getUnitForSlot(int slot) {
        return mUnits.get(slot);
    }
    /*
    check to see if the format is valid
    valid: at least one unit != 0
     */
    public boolean isValidFormat() {
        for (String s : mUnits) {
            if (!s.equals(DateUnitDialog.UNIT_NONE)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String unit = mUnits.get(position);

        // Several patterns share one label, so a row shows only the unit kind; the exact pattern
        // stays in mUnits.
        switch (unit) {
            case DateUnitDialog.UNIT_NONE:
                holder.unitText.setText(" __ ");
                break;

            case DateUnitDialog.UNIT_YEAR_YYYY:
            case DateUnitDialog.UNIT_YEAR_YY:
                holder.unitText.setText("Year");
                break;

            case  DateUnitDialog.UNIT_MONTH_MM:
            case  DateUnitDialog.UNIT_MONTH_MMM:
            case  DateUnitDialog.UNIT_MONTH_MMMM:
                holder.unitText.setText("Mon");
                break;

            case DateUnitDialog.UNIT_DAY_DD:
            case DateUnitDialog.UNIT_DAY_EEE:
            case DateUnitDialog.UNIT_DAY_EEEE:
                holder.unitText.setText("Day");
                break;

            case  DateUnitDialog.UNIT_HOUR_HH:
            case  DateUnitDialog.UNIT_HOUR_hh:
                holder.unitText.setText("Hour");
                break;

            case DateUnitDialog.UNIT_MINUTE:
                holder.unitText.setText("Min");
                break;

            case DateUnitDialog.UNIT_SECOND:
                holder.unitText.setText("Sec");
                break;

            case DateUnitDialog.UNIT_MILLISECOND:
                holder.unitText.setText("Ms");
                break;
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.date_unit_list_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView unitText;

        ViewHolder(View itemView) {
            super(itemView);
            unitText = itemView.findViewById(R.id.unitValueView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();

            // getAdapterPosition is negative while the row has no settled position, and the upper
            // bound keeps a stale position from reaching the callback.
            if (position < 0 || position >= mUnits.size())
                return;

            if (mCallback != null) {
                mCallback.onSlotSelected(position);
            }
        }
    }

    // callback for a selected date unit slot
    public interface DateFormatInterface {
        void onSlotSelected(int position);
    }

    // set unit data in the comma-separated format
    public void setData(String units) {
        mUnits.clear();

        // The slot count follows the input: a string with three comma parts gives three rows, not
        // seven.
        String[] unitsTemp = units.split(",");
        for (String s : unitsTemp) {
            mUnits.add(s);
        }
        notifyDataSetChanged();
    }

    public void setSeparator(String separator) {
        mSeparator = separator;
        notifyDataSetChanged();
    }

    public void setUnitForSlot(String unit, int slot) {
        // Only replaces an existing slot, because List.set never grows the list, so slot must be
        // within 0 to size minus one.
        mUnits.set(slot, unit);
        notifyDataSetChanged();
    }
}
