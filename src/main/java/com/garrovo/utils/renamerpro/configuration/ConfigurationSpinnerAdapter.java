/*
 * Adapts an array of Configuration objects to a spinner in which some rows are commands or headers
 * rather than real configurations. Rows whose id equals one of the negative constants render as
 * New, Save or Delete actions, with an icon that calls back through ConfigurationInterface, or as
 * a category header. Any other id renders as a selectable configuration whose check icon appears
 * only on the row passed to setSelected. The adapter keeps its own reference to the array, so
 * getConfigurations, getPosition and updateConfiguration all work on that array directly.
 */
package com.garrovo.utils.renamerpro.configuration;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.utils.renamerpro.R;

import java.util.ArrayList;

public class ConfigurationSpinnerAdapter extends ArrayAdapter<Configuration> {
    /**
     * Sentinel ids stored as a Configuration's id to mark non-configuration rows; all are
     * negative, so they never equal the positive ids that getConfigurations keeps.
     */
    public static final int CONFIGURATION_NEW = -2;
    public static final int CONFIGURATION_SAVE = -3;
    public static final int CONFIGURATION_DELETE = -4;
    public static final int CONFIGURATION_CATEGORY = -5;

    private LayoutInflater mInflater;
    private Configuration[] configurations;
    private ConfigurationInterface mCallback;
    /**
     * -1 means no row shows the check icon.
     */
    private int mSelectedPosition = -1;

    public interface ConfigurationInterface{
        void onSaveConfiguration();
        void onNewConfiguration();
        void onDeleteConfiguration();
    }

    private class ViewHolder{
        TextView nameText;
        TextView categoryText;
        ImageView actionBtn;
    }

    /**
     * Keeps only ids above zero, so sentinel rows and unsaved configurations with id -1 are left
     * out.
     */
    public ArrayList<Configuration> getConfigurations(){
        ArrayList<Configuration> confs = new ArrayList<>();

        for(Configuration configuration : configurations){
            if(configuration.getId() > 0){
                confs.add(configuration);
            }
        }

        return confs;
    }

    public ConfigurationSpinnerAdapter(Context context, Configuration[] configurations, ConfigurationInterface callback) {
        super(context, R.layout.configuration_spinner_item, R.id.textView, configurations);

        mCallback = callback;
        mInflater = LayoutInflater.from(context);
        this.configurations = configurations;
    }

    public Configuration[] getData(){
        return this.configurations;
    }

    /**
     * Builds the collapsed spinner view, whose layout provides only the name text. New and Save
     * get fixed labels, while every other row, including Delete and category rows, shows its
     * configuration name.
     */
    private View createView(View convertView, int position, final ViewGroup parent){
        ViewHolder holder;
        View view;

        if(convertView == null){
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.configuration_spinner_item, parent, false);
            holder.nameText = view.findViewById(R.id.textView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        // For a position outside the array, the view is returned unchanged and keeps whatever text
        // it had before.
        if(position >= 0 && position < configurations.length){
            Configuration configuration = getItem(position);

            if(configuration.getId() == CONFIGURATION_NEW){
                holder.nameText.setText("New");
            } else if(configuration.getId() == CONFIGURATION_SAVE){
                holder.nameText.setText("Save");
            }else {
                holder.nameText.setText(configuration.getName());
            }
        }

        return view;
    }

    private View createDropdownView(View convertView, int position, final ViewGroup parent){
        ViewHolder holder;
        View view;

        if(convertView == null){
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.configuration_spinner_dropdown_item, parent, false);
            holder.categoryText = view.findViewById(R.id.itemCategory);
            holder.nameText = view.findViewById(R.id.textView);
            holder.actionBtn =  view.findViewById(R.id.actionBtn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        Configuration configuration = getItem(position);

        // A recycled row may still carry another row's visibility, icon or click listener, so
        // everything is hidden and cleared before the switch shows what this row needs.
        holder.actionBtn.setVisibility(View.GONE);
        holder.categoryText.setVisibility(View.GONE);
        holder.nameText.setVisibility(View.GONE);
        holder.actionBtn.setOnClickListener(null);
        holder.actionBtn.setClickable(false);
        holder.nameText.setTypeface(holder.nameText.getTypeface(), Typeface.NORMAL);

        switch (configuration.getId()){
            case CONFIGURATION_SAVE:
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText("Save");
                holder.actionBtn.setVisibility(View.VISIBLE);
                holder.actionBtn.setBackgroundResource(R.drawable.ic_save);

                holder.actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mCallback != null){
                            mCallback.onSaveConfiguration();
                        }
                    }
                });
                break;
            case CONFIGURATION_NEW:
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText("New");
                holder.actionBtn.setVisibility(View.VISIBLE);
                holder.actionBtn.setBackgroundResource(R.drawable.ic_add_filled);

                holder.actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mCallback != null){
                            mCallback.onNewConfiguration();
                        }
                    }
                });
                break;
            // Category headers show only the header text and have no action button.
            case CONFIGURATION_CATEGORY:
                holder.categoryText.setVisibility(View.VISIBLE);
                holder.categoryText.setText(configuration.getName());
                break;
            case CONFIGURATION_DELETE:
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText("Delete");
                holder.actionBtn.setVisibility(View.VISIBLE);
                holder.actionBtn.setBackgroundResource(R.drawable.ic_remove);

                holder.actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mCallback != null){
                            mCallback.onDeleteConfiguration();
                        }                    }
                });
                break;
            default:
                // INVISIBLE rather than GONE keeps the icon's layout space on unselected rows.
                holder.actionBtn.setVisibility(View.INVISIBLE);
                holder.actionBtn.setBackgroundResource(R.drawable.ic_check);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(configuration.getName());

                if(mSelectedPosition == position){
                    holder.actionBtn.setVisibility(View.VISIBLE);
                }
        }

        return view;
    }

    public void updateConfiguration(Configuration configuration, int position){
        // Replaces the slot in place and redraws; position must be a valid array index, or this
        // throws ArrayIndexOutOfBoundsException.
        configurations[position] = configuration;
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createDropdownView(convertView, position, parent);
    }

    @Override
    public int getPosition(Configuration item) {
        // Matches by id rather than by object identity and returns the first match. When several
        // rows share a sentinel id such as CONFIGURATION_CATEGORY, only the first is found; -1
        // means no match.
        for(int i = 0; i < configurations.length; i++){
            if(configurations[i].getId() == item.getId()){
                return i;
            }
        }

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(convertView, position, parent);
    }

    /**
     * Marks which configuration row shows its check icon and redraws the list; passing -1 clears
     * the mark.
     */
    public void setSelected(int position){
        mSelectedPosition = position;
        notifyDataSetChanged();
    }
}
