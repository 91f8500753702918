/*
 * A list adapter showing the names of a set of selected storage files, with single-item removal.
 * It keeps its own copy of the list it is given, so removeItem changes only what this adapter
 * shows and then asks the list to redraw. getView reuses row views through a tag holder and sets
 * only the name text.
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
import com.garrovo.utils.renamerpro.browser.StorageFile;

import java.util.ArrayList;
import java.util.List;

public class SelectedFilesListAdapter extends ArrayAdapter {

    private Context mContext;
    private List<StorageFile> mItems;

    public SelectedFilesListAdapter(Context context, List<StorageFile> list) {
        super(context, R.layout.pop_up_list_item);

        mContext = context;

        mItems = new ArrayList<>();
        // The list is copied, so removing here leaves the caller's list untouched; the file
        // objects themselves are shared.
        mItems.addAll(list);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public StorageFile getItem(int pos) {
        return mItems.get(pos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = new ItemHolder();

        // The holder is stored in the tag of a newly inflated row and read back when the row is
        // recycled.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.selected_pop_up_list_item, null);

            holder.itemImage = convertView.findViewById(R.id.itemImage);
            holder.itemName = convertView.findViewById(R.id.itemNameText);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        StorageFile file = mItems.get(position);
        holder.itemName.setText(file.getName());

        return convertView;
    }

    /**
     * Removal uses the file's equals method and drops only the first match; a file not in the list
     * changes nothing, though the list is still redrawn.
     */
    public void removeItem(StorageFile file) {
        mItems.remove(file);

        notifyDataSetChanged();
    }

    public class ItemHolder {

        ImageView itemImage;
        TextView itemName;
    }
}
