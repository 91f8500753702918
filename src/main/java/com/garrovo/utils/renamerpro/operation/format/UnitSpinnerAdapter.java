/*
 * Spinner adapter that shows each BaseUnit's spinner text and type image, both in the closed
 * spinner and in its dropdown list. The two row builders follow the same steps with different
 * layouts, inflating once and caching child views in a ViewHolder tag for reuse. getData returns
 * the array the adapter was built with.
 */
package com.garrovo.utils.renamerpro.operation.format;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;

public class UnitSpinnerAdapter extends ArrayAdapter<BaseUnit> {

  private LayoutInflater mInflater;

  private int mSelectedPosition = -1;
  private BaseUnit[] units;

  public UnitSpinnerAdapter(Context context,
                            BaseUnit[] units) {
    // Passing the layout and text id lets ArrayAdapter hold the array behind getItem and getCount,
    // while both row builders below set the row content themselves.
    super(context, R.layout.unit_spinner_item, R.id.textView, units);
    mInflater = LayoutInflater.from(context);
    this.units = units;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return createView(convertView, position, parent);
  }

  public BaseUnit[] getData() {
    return units;
  }

  /**
   * Reuses convertView when given. A new view is inflated once with its children cached in the
   * tag, and a recycled view must carry that tag for the cast to work.
   */
  private View createView(View itemToRender, int position, ViewGroup parent) {
    ViewHolder viewHolder;
    View view;
    if (itemToRender == null) {
      viewHolder = new ViewHolder();
      view = mInflater.inflate(R.layout.unit_spinner_item, parent, false);
      viewHolder.nameText = view.findViewById(R.id.textView);
      viewHolder.imageView = view.findViewById(R.id.imageView);
      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) itemToRender.getTag();
      view = itemToRender;
    }
    BaseUnit u = getItem(position);
    viewHolder.nameText.setText(u.getSpinnerTypeText());
    viewHolder.imageView.setBackgroundResource(u.getTypeImage());

    return view;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return createDropdownView(convertView, position, parent);
  }

  /**
   * Same steps as createView but with the dropdown layout, so open-list rows can look different
   * from the closed spinner.
   */
  private View createDropdownView(View itemToRender, int position, ViewGroup parent) {
    ViewHolder viewHolder;
    View view;
    if (itemToRender == null) {
      viewHolder = new ViewHolder();
      view = mInflater.inflate(R.layout.unit_spinner_dropdown_item, parent, false);
      viewHolder.nameText = view.findViewById(R.id.textView);
      viewHolder.imageView = view.findViewById(R.id.imageView);
      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) itemToRender.getTag();
      view = itemToRender;
    }
    BaseUnit u = getItem(position);
    viewHolder.nameText.setText(u.getSpinnerTypeText());
    viewHolder.imageView.setBackgroundResource(u.getTypeImage());

    return view;
  }

  /**
   * Records the chosen index and asks attached views to redraw.
   */
  public void setSelected(int position) {
    mSelectedPosition = position;
    notifyDataSetChanged();
  }

  private class ViewHolder {
    TextView nameText;
    ImageView imageView;
  }
}
