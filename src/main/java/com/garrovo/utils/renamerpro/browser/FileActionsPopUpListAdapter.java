/*
 * Builds the action labels for a pop-up menu about one StorageFile and draws each label as a row
 * with an icon. The constructor picks labels from the entry's type, from whether it is a directory
 * or a file, and from its extension. getView then chooses the icon by matching the same label
 * text, and getItem hands the label back so a caller can act on it by text. The label strings in
 * the constructor and in getView's switch must stay identical, or the row gets no icon set for
 * that label.
 */
package com.garrovo.utils.renamerpro.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.utils.renamerpro.R;

import java.util.ArrayList;
import java.util.List;

public class FileActionsPopUpListAdapter extends ArrayAdapter {
    /**
     * Caches a row's three subviews in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    public class ItemHolder {
        TextView itemName;
        TextView itemCategory;
        ImageView itemImage;
    }

    private Context mContext;
    private List<String> mItems;

    /**
     * Labels are added in display order; for example a FILE_TYPE_FILE directory gets "Select all
     * subfiles", "Delete", "Rename", "Details", while an image file gets "Delete", "Rename",
     * "Details", "View Image".
     */
    public FileActionsPopUpListAdapter(Context context, StorageFile storageFile) {
        super(context, R.layout.pop_up_list_item);
        mContext = context;
        mItems = new ArrayList<>();
        // Types not matched here, such as FILE_TYPE_ADD, leave the list empty, so the pop-up has
        // no rows.
        switch (storageFile.getType()) {
            case StorageFile.FILE_TYPE_FILE_ROOT:
                mItems.add("Select all subfiles");
                mItems.add("Details");
                break;
            case StorageFile.FILE_TYPE_DOCUMENT:
            case StorageFile.FILE_TYPE_FILE:
                if (storageFile.isDirectory())
                    mItems.add("Select all subfiles");
                mItems.add("Delete");
                mItems.add("Rename");
                mItems.add("Details");
                if (storageFile.isFile()) {
                    String fileName = storageFile.getName();
                    // The extension is taken from the lowercased name, so the image and video
                    // checks see a single letter case.
                    String extension = FileUtils.getExtensionForFileName(storageFile.getName().toLowerCase());
                    // The extension must be non-empty and shorter than the whole name; e.g.
                    // "photo.jpg" with "jpg" passes since 3 < 9. The image and video checks are
                    // separate, and each adds its own label.
                    if (extension != null && !extension.isEmpty() && extension.length() < fileName.length()) {
                        boolean isImage = FileUtils.isImageFile(extension);
                        if (isImage) {
                            mItems.add("View Image");
                        }
                        boolean isVideo = FileUtils.isVideoFile(extension);
                        if (isVideo) {
                            mItems.add("Play Video");
                        }
                    }
                }
                break;
            case StorageFile.FILE_TYPE_DOCUMENT_ROOT:
                mItems.add("Select all subfiles");
                mItems.add("Remove");
                mItems.add("Details");
                break;
        }
    }

    /**
     * The super constructor was given no items, so the count comes from mItems instead.
     */
    public int getCount() {
        return mItems.size();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder = new ItemHolder();
        View rowView = convertView;
        // Inflates a new row only when no recycled view is passed in; otherwise the holder stored
        // in the tag is reused.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.pop_up_list_item, null);
            holder.itemCategory = rowView.findViewById(R.id.itemCategory);
            holder.itemImage    = rowView.findViewById(R.id.itemImage);
            holder.itemName     = rowView.findViewById(R.id.itemNameText);
            rowView.setTag(holder);
        } else {
            holder = (ItemHolder) rowView.getTag();
        }
        String item = mItems.get(position);
        holder.itemName.setText(item);
        // Visibility is reset on every bind because a recycled row may carry state from its last
        // label; the category text is always hidden.
        holder.itemImage.setVisibility(View.VISIBLE);
        holder.itemName.setVisibility(View.VISIBLE);
        holder.itemCategory.setVisibility(View.GONE);

        // The icon is chosen by label text; a label with no case here keeps whatever image the row
        // already had.
        switch (item) {
            case "Select all subfiles":
                holder.itemImage.setPadding(0, 0, 0, 0);
                holder.itemImage.setImageResource(R.drawable.ic_checked);
                break;
            case "Delete":
            case "Remove":
                holder.itemImage.setImageResource(R.drawable.ic_delete_filled);
                holder.itemImage.setPadding(0, 0, 0, 0);
                break;
            case "Rename":
                holder.itemImage.setPadding(0, 0, 0, 0);
                holder.itemImage.setImageResource(R.drawable.ic_edit);
                break;
            case "Details":
                holder.itemImage.setImageResource(R.drawable.ic_info);
                holder.itemImage.setPadding(0, 0, 0, 0);
                break;
            case "View Image":
                holder.itemImage.setPadding(0, 0, 0, 0);
                holder.itemImage.setImageResource(R.drawable.ic_view);
                break;
            case "Play Video":
                holder.itemImage.setPadding(0, 0, 0, 0);
                holder.itemImage.setImageResource(R.drawable.ic_view);
                break;
        }

        return rowView;
    }

    /**
     * Returns the label string, not a file, so callers compare it with the literal labels added in
     * the constructor.
     */
    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }
}
