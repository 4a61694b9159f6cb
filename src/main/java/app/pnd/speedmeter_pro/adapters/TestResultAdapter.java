/*
 * Binds stored speed results to list rows and keeps a multi-row selection that survives every
 * redraw. getView turns each row's Mbps strings into Kbps when the unit given at construction is
 * Kbps. It also sets every row's checkbox from the shared checkboxStatus flag and selectedItems
 * list. The long-press and tap listeners change only that state and then call
 * notifyDataSetChanged, so the list redraws all rows from it rather than touching a single
 * checkbox. Callers read the selection through getSelectedItem and getCheckboxStatus.
 */
package app.pnd.speedmeter_pro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.pnd.speedmeter_pro.R;
import app.pnd.speedmeter_pro.models.SpeedDataItem;
import app.pnd.speedmeter_pro.utils.AppUtil;

import java.util.ArrayList;

/**
 * A row per stored result. A long press starts selection: checkboxes show and that row is
 * checked; from then on a tap toggles a row until refreshCheckboxStatus ends the selection.
 */
public class TestResultAdapter extends BaseAdapter {
    private final Context context;
    /**
     * This is the caller's list itself, not a copy, so changes made to it show after
     * notifyDataSetChanged.
     */
    private final ArrayList<SpeedDataItem> speedDataItems;
    /**
     * Compared case-insensitively with "Kbps"; any other value shows the stored Mbps figures
     * unchanged.
     */
    private final String unit;
    /**
     * Holds item references; contains and remove use SpeedDataItem.equals, which SpeedDataItem
     * does not override, so rows match by identity. If the data list is rebuilt with new objects,
     * the old selection checks no row.
     */
    private final ArrayList<SpeedDataItem> selectedItems = new ArrayList<>();
    private boolean checkboxStatus;

    public TestResultAdapter(Context context, ArrayList<SpeedDataItem> speedDataItems, String unit) {
        this.context = context;
        this.speedDataItems = speedDataItems;
        this.unit = unit;
    }

    @Override
    public int getCount() {
        return speedDataItems.size();
    }

    @Override
    public SpeedDataItem getItem(int position) {
        return speedDataItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list supplies one; every view below is set on each call,
        // so nothing carries over from the row's earlier item.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_test_result, parent, false);
        }
        final SpeedDataItem item = getItem(position);
        String download = item.getDownloadSpeed();
        String upload = item.getUploadSpeed();
        // The leading space joins the label straight onto the number, e.g. "1.50 Mbps".
        String label = " Mbps";
        if (unit.equalsIgnoreCase("Kbps")) {
            // For example, a stored "1.50" becomes "1500.00" and the label becomes " Kbps".
            download = AppUtil.convertMbpsToKbps(download);
            upload = AppUtil.convertMbpsToKbps(upload);
            label = " Kbps";
        }
        ((TextView) view.findViewById(R.id.tvItemDateTime)).setText(item.getDateTime());
        ((TextView) view.findViewById(R.id.tvItemConnectionType)).setText(item.getConnectionType());
        ((TextView) view.findViewById(R.id.tvItemPing)).setText(item.getPingSpeed() + " ms");
        ((TextView) view.findViewById(R.id.tvItemDownload)).setText(download + label);
        ((TextView) view.findViewById(R.id.tvItemUpload)).setText(upload + label);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxResult);
        // GONE rather than INVISIBLE, so outside a selection the checkbox takes no room in the
        // row.
        checkBox.setVisibility(checkboxStatus ? View.VISIBLE : View.GONE);
        checkBox.setChecked(selectedItems.contains(item));

        // Listeners are set again on each bind and capture this call's item, so a recycled row
        // acts on the item it now shows.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                checkboxStatus = true;
                // The check keeps a second long press on the same row from adding it twice.
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
                notifyDataSetChanged();
                // Returning true consumes the press, so the click listener does not also fire and
                // toggle the row back off.
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside a selection a tap does nothing here.
                if (checkboxStatus) {
                    // remove returns false when the item was not selected, so one call unchecks a
                    // selected row and otherwise checks it.
                    if (!selectedItems.remove(item)) {
                        selectedItems.add(item);
                    }
                    notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    public ArrayList<SpeedDataItem> getSelectedItem() {
        // Returns the live list, not a copy: the caller sees later toggles, and
        // refreshCheckboxStatus empties what it holds.
        return selectedItems;
    }

    /**
     * @return true while a selection is going on.
     */
    public boolean getCheckboxStatus() {
        return checkboxStatus;
    }

    /**
     * Ends the selection and clears it.
     */
    public void refreshCheckboxStatus() {
        checkboxStatus = false;
        selectedItems.clear();
        notifyDataSetChanged();
    }
}
