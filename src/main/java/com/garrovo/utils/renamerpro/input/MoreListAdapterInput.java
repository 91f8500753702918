/*
 * An options menu adapter that shows a fixed set of text entries, each with an icon chosen from
 * its label. The constructor builds the label list once, picking "Grid View" or "List View" for
 * the fourth entry from the type it is given. getView inflates or reuses a row, finds the icon by
 * matching the label text, and dims the Global Search icon while the search flag is false.
 * setSearchStatus changes that flag and asks the attached list to redraw, so the dimming follows
 * the flag.
 */
package com.garrovo.utils.renamerpro.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.utils.renamerpro.R;
import com.garrovo.utils.renamerpro.Utils;

import java.util.ArrayList;
import java.util.List;

public class MoreListAdapterInput extends ArrayAdapter {

    private Context mContext;
    private List<String> mItems;
    /**
     * Read on every getView call for the Global Search row; change it only through setSearchStatus
     * so the rows are redrawn.
     */
    private boolean mSearch;

    public MoreListAdapterInput(Context context, int type, boolean search) {
        super(context, R.layout.pop_up_list_item);

        mContext = context;

        mItems = new ArrayList<>();
        mSearch = search;

        mItems.add("Create Folder");
        mItems.add("Delete");
        mItems.add("Global Search");

        // With type equal to Utils.TYPE_LIST the fourth entry is "Grid View"; every other value
        // gives "List View", so the list always has five entries.
        if (type == Utils.TYPE_LIST)
            mItems.add("Grid View");
        else
            mItems.add("List View");

        mItems.add("Sort");
    }

    /**
     * The super constructor is given no item list, so the count and items must come from mItems
     * through these overrides.
     */
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public String getItem(int pos) {
        return mItems.get(pos);
    }

    public boolean getSearchStatus() {
        return mSearch;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is filled only for a newly inflated row; a recycled row replaces it with
        // the holder stored in its tag, which skips the findViewById lookups.
        ItemHolder holder = new ItemHolder();

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.more_pop_up_list_item, null);

            holder.itemCategory = convertView.findViewById(R.id.itemCategory);
            holder.itemImage = convertView.findViewById(R.id.itemImage);
            holder.itemName = convertView.findViewById(R.id.itemNameText);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        String item = mItems.get(position);
        holder.itemName.setText(item);

        holder.itemImage.setVisibility(View.VISIBLE);
        holder.itemName.setVisibility(View.VISIBLE);
        // The category text is hidden on every row, including recycled ones.
        holder.itemCategory.setVisibility(View.GONE);

        final int CREATE_FOLDER = 0;
        final int DELETE = 1;
        final int GLOBAL_SEARCH = 2;
        final int GRID_ITEM = 3;
        final int LIST_ITEM = 4;
        final int SORT = 5;

        int selection;

        // Labels are matched as exact strings, so they must stay identical to those added in the
        // constructor; an unmatched label leaves selection at -1 and no case below sets an icon.
        switch (item) {
            case "Create Folder":
                selection = CREATE_FOLDER;
                break;
            case "Delete":
                selection = DELETE;
                break;
            case "Global Search":
                selection = GLOBAL_SEARCH;
                break;
            case "Grid View":
                selection = GRID_ITEM;
                break;
            case "List View":
                selection = LIST_ITEM;
                break;
            case "Sort":
                selection = SORT;
                break;
            default:
                selection = -1;
        }

        // A recycled Global Search row may still be dimmed.
        holder.itemImage.setAlpha(1f);
        switch (selection) {
            case CREATE_FOLDER:
                holder.itemImage.setImageResource(R.drawable.ic_add_filled);
                break;
            case DELETE:
                holder.itemImage.setImageResource(R.drawable.ic_delete_filled);
                break;
            case GLOBAL_SEARCH:
                holder.itemImage.setImageResource(R.drawable.ic_search_filled);

                // Unavailable search shows the icon at 40 percent opacity, for example 0.4 with
                // mSearch false and 1.0 with mSearch true.
                if (mSearch)
                    holder.itemImage.setAlpha(1f);
                else
                    holder.itemImage.setAlpha(.4f);

                break;
            case GRID_ITEM:
                holder.itemImage.setImageResource(R.drawable.ic_grid_filled);
                break;
            case LIST_ITEM:
                holder.itemImage.setImageResource(R.drawable.ic_list_filled);
                break;
            case SORT:
                holder.itemImage.setImageResource(R.drawable.ic_sort_filled);
                break;
        }

        return convertView;
    }

    /**
     * notifyDataSetChanged makes the list call getView again, which applies the new alpha to the
     * Global Search icon.
     */
    public void setSearchStatus(boolean status) {
        mSearch = status;

        notifyDataSetChanged();
    }

    public class ItemHolder {

        TextView itemCategory;
        ImageView itemImage;
        TextView itemName;
    }
}
