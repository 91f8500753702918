/*
 * Backs a RecyclerView that edits a rename format as an ordered list of BaseUnit rows, with an add
 * entry as the final row. The constructor seeds the list; setUnits and clearUnits replace it
 * wholesale. ViewHolder handlers then change it in place: the arrows swap neighbours, and the add
 * and edit dialogs insert, replace or remove a unit. Each path ends in onFormatChanged, which
 * redraws every row and notifies the optional IFormatCallback. getUnits gives callers the format
 * units without the add entry.
 */
package com.garrovo.utils.renamerpro.operation.format;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.Utils;
import com.garrovo.utils.renamerpro.operation.units.AddUnit;
import com.garrovo.utils.renamerpro.operation.units.BaseUnit;
import com.garrovo.utils.renamerpro.operation.units.format.OriginalNameUnit;

import java.util.ArrayList;

/**
 * Drives the format editor. The unit list always ends with one AddUnit (TYPE_ADD), which is drawn
 * as the "add" button and never counts as a format unit.
 */
public class CustomFormatAdapter extends RecyclerView.Adapter<CustomFormatAdapter.ViewHolder> {

  private LayoutInflater mInflater;
  private Context mContext;
  private static Object LOCK = new Object();

  /**
   * The index in this list is the adapter position, which the binding, arrow and click handlers
   * all rely on.
   */
  private ArrayList<BaseUnit> mUnits;

  /**
   * May be null; onFormatChanged checks before calling it.
   */
  IFormatCallback mCallback;

  public CustomFormatAdapter(Context context, IFormatCallback callback) {
    mContext = context;
    mCallback = callback;
    mInflater = LayoutInflater.from(context);
    mUnits = new ArrayList<>();
    addDefaultUnits();
  }

  /**
   * Seeds the starting format with the original name followed by the add entry, used by both the
   * constructor and clearUnits.
   */
  private void addDefaultUnits() {
    mUnits.add(new OriginalNameUnit());
    mUnits.add(new AddUnit());
  }

  /**
   * Resets to the defaults rather than to an empty list, so the add entry stays available to
   * click.
   */
  public void clearUnits() {
    synchronized (LOCK) {
      mUnits.clear();
      addDefaultUnits();
      onFormatChanged();
    }
  }

  @Override
  public int getItemCount() {
    return mUnits.size();
  }

  /**
   * Builds a fresh list that skips nulls and the add entry, so callers see only format units and
   * changes to that list leave mUnits alone; the unit objects themselves are shared.
   */
  public ArrayList<BaseUnit> getUnits() {
    synchronized (LOCK) {
      ArrayList<BaseUnit> units = new ArrayList<>();
      for (BaseUnit u : mUnits) {
        if (u != null && u.getType() != BaseUnit.TYPE_ADD)
          units.add(u);
      }
      return units;
    }
  }

  /**
   * Every view property is reset before the TYPE_ADD branch because holders are recycled;
   * otherwise a holder that last showed the add unit would keep its arrows hidden.
   */
  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    BaseUnit u = mUnits.get(position);
    holder.rootLayout.setBackgroundResource(R.drawable.format_unit_inner_background);
    holder.unitTypeText.setText(u.getTypeText());
    holder.unitValueText.setText(u.getDisplayText());
    holder.unitValueText.setVisibility(View.VISIBLE);
    holder.leftImage.setVisibility(View.VISIBLE);
    holder.rightImage.setVisibility(View.VISIBLE);
    holder.typeImage.setBackgroundResource(u.getTypeImage());
    if (u.getType() == BaseUnit.TYPE_ADD) {
      holder.rootLayout.setBackgroundResource(R.drawable.format_add_background);
      holder.leftImage.setVisibility(View.GONE);
      holder.rightImage.setVisibility(View.GONE);
      holder.unitValueText.setVisibility(View.INVISIBLE);
    }
    // The first row cannot move left; with [OriginalName, X, Add], row 0 has its left arrow
    // disabled.
    if (position == 0) {
      holder.leftImage.setEnabled(false);
    } else {
      holder.leftImage.setEnabled(true);
    }
    // size - 2 is the last real unit because the add entry sits at size - 1; with [OriginalName,
    // X, Add], row 1 gets its right arrow disabled. Both branches set the state because holders
    // are recycled.
    if (position == mUnits.size() - 2) {
      holder.rightImage.setEnabled(false);
    } else {
      holder.rightImage.setEnabled(true);
    }
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = mInflater.inflate(R.layout.format_unit_item, parent, false);
    return new ViewHolder(view);
  }

  /**
   * Copies the given units in order and appends a fresh AddUnit after them, then redraws and
   * notifies.
   */
  public void setUnits(ArrayList<BaseUnit> units) {
    synchronized (LOCK) {
      mUnits.clear();
      mUnits.addAll(units);
      mUnits.add(new AddUnit());
      onFormatChanged();
    }
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    RelativeLayout rootLayout;

    TextView unitTypeText;
    TextView unitValueText;

    ImageView typeImage;
    ImageView leftImage;
    ImageView rightImage;

    ViewHolder(View itemView) {
      super(itemView);
      rootLayout = itemView.findViewById(R.id.innerView);
      unitTypeText = itemView.findViewById(R.id.unitTypeTextView);
      unitValueText = itemView.findViewById(R.id.unitValueView);
      leftImage = itemView.findViewById(R.id.leftArrow);
      rightImage = itemView.findViewById(R.id.rightArrow);
      typeImage = itemView.findViewById(R.id.typeImage);
      itemView.setOnClickListener(this);
      unitValueText.setMaxWidth(Utils.FORMAT_UNIT_WIDTH);

      // One listener serves both arrows, tells them apart by view id, swaps the unit with its
      // neighbour in mUnits and redraws.
      View.OnClickListener arrowListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          int position = getAdapterPosition();
          // getAdapterPosition can report NO_POSITION while a notifyDataSetChanged redraw is
          // pending; using it would index -1.
          if (position == RecyclerView.NO_POSITION) return;
          BaseUnit u = mUnits.get(position);
          int id = view.getId();
          switch (id) {
            case R.id.rightArrow:
              BaseUnit nextUnit = mUnits.get(position + 1);
              // Stops a unit from moving past the add entry; with [OriginalName, X, Add], pressing
              // right on X does nothing.
              if (nextUnit.getType() == BaseUnit.TYPE_ADD) {
                return;
              }
              mUnits.set(position + 1, u);
              mUnits.set(position, nextUnit);
              break;
            case R.id.leftArrow:
              // Guards against reading index -1 on the first row.
              if (position == 0)
                return;
              BaseUnit prevUnit = mUnits.get(position - 1);
              mUnits.set(position - 1, u);
              mUnits.set(position, prevUnit);
              break;
          }
          onFormatChanged();
        }
      };
      leftImage.setOnClickListener(arrowListener);
      rightImage.setOnClickListener(arrowListener);
    }

    @Override
    public void onClick(View view) {
      int clickedPosition = getAdapterPosition();
      if (clickedPosition == RecyclerView.NO_POSITION) return;
      BaseUnit u = mUnits.get(clickedPosition);
      if (u.getType() == BaseUnit.TYPE_ADD) {
        // clickedPosition is the add entry's index; if the dialog reports that index back, the new
        // unit is inserted in front of the add entry, which shifts one place right.
        AddFormatUnitDialog addDialog = new AddFormatUnitDialog(mContext, clickedPosition, new AddFormatUnitDialog.FormatUnitDialogInterface() {
          @Override
          public void onUnitAdded(BaseUnit unit, int position) {
            mUnits.add(position, unit);
            onFormatChanged();
          }
        });
        addDialog.show();
      }else {
        // The current unit is handed to the dialog; its callbacks either replace the unit at the
        // reported position or remove it there.
        EditFormatUnitDialog editFormatUnitDialog = new EditFormatUnitDialog(mContext, clickedPosition, u, new EditFormatUnitDialog.FormatUnitDialogInterface() {

          @Override
          public void onUnitAdded(BaseUnit unit, int position) {
            mUnits.set(position, unit);
            onFormatChanged();
          }

          @Override
          public void onUnitDeleted(int position) {
            mUnits.remove(position);
            onFormatChanged();
          }
        });
        editFormatUnitDialog.show();
      }
    }
  }

  /**
   * Uses a full refresh, because a move, insert or removal changes which rows are first or next to
   * the add entry and so which arrows are enabled.
   */
  private void onFormatChanged() {
    notifyDataSetChanged();
    if (mCallback != null) {
      mCallback.onFormatChanged();
    }
  }

  public interface IFormatCallback {
    void onFormatChanged();
  }
}
