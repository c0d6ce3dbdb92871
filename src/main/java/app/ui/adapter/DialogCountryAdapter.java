/*
 * Lists CountryPolicy rows inside a CountryPickerDialog, each with a name, a From/To period, and
 * add, delete and edit controls. Rows of disabled policies are collapsed to zero size rather than
 * removed, so adapter positions still match the items list. Add inserts a copy of a row at that
 * row's position. Delete removes the row and dismisses the picker once no enabled policy remains.
 * Any of the four edit targets opens a PeriodDialog whose accept writes the chosen start and end
 * into the policy's label and note, leaving t1 and t2 as they were. readOnly hides add and delete,
 * but editing still works.
 */
package app.ui.adapter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppConstants;
import com.gov.in.R;

import app.devicepolicy.CountryPolicy;
import app.dialog.CountryPickerDialog;
import app.dialog.PeriodDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DialogCountryAdapter extends RecyclerView.Adapter<DialogCountryAdapter.DateViewHolder> {

    /**
     * The caller's list itself, not a copy: add and delete change it in place, so the caller sees
     * inserted and removed policies.
     */
    ArrayList<CountryPolicy> items;
    /**
     * Picker that shows this list; dismissed when a delete leaves no enabled row, and it may be
     * null.
     */
    CountryPickerDialog dialog;
    private Context context;
    boolean readOnly;

    public DialogCountryAdapter(Context context, ArrayList<CountryPolicy> items, boolean readonly, CountryPickerDialog dialog) {

        this.context = context;
        this.items = items;
        this.readOnly = readonly;
        this.dialog = dialog;

    }

    @Override
    public DateViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates with the context given to the constructor rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);

        View v = inflater.inflate(R.layout.item_dialog_country, parent, false);
        DateViewHolder vh = new DateViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final DateViewHolder holder, int i) {
        // The click listeners use this layout position, while the policy is read at index i.
        // setIsRecyclable(false) keeps each holder tied to one row, and the full
        // notifyDataSetChanged after add or delete rebinds rows so the captured positions are set
        // again.
        final int position = holder.getLayoutPosition();
        holder.setIsRecyclable(false);
        // A null list, an index past the end or a null element leaves the row unbound.
        if (items != null && i < items.size() && items.get(i) != null) {
            final CountryPolicy policy = items.get(i);

            // The empty-string prefix turns a null country into the text "null" instead of
            // throwing.
            holder.countryName.setText("" + policy.getCountry());

            // Both label (start) and note (end) must be non-empty. They are stored year first as
            // "yyyy-MM-dd HH:mm" and shown day first as "dd-MM-yyyy HH:mm"; the time part is
            // unchanged. Otherwise both texts stay empty, whatever a reused row showed.
            holder.fromText.setText("");
            holder.toText.setText("");
            if (policy.getLabel() != null && !policy.getLabel().isEmpty() && policy.getNote() != null && !policy.getNote().isEmpty()) {
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                try {
                    // If either value fails to parse, the exception is dropped and both texts stay
                    // empty.
                    String finalFromString = outputFormat.format(inputFormat.parse(policy.getLabel()));
                    String finalToString = outputFormat.format(inputFormat.parse(policy.getNote()));

                    holder.fromText.setText(finalFromString);
                    holder.toText.setText(finalToString);

                    Log.d("country logss", "countryPolicyImposedLogic: " + finalFromString + "   " + finalToString);
                } catch (Exception e) {

                }
            } else {
                // Without both dates only the caption is reset to From; the date texts were
                // already cleared above.
                holder.timeStampLabel.setText("From");
            }

            // Clears any compound drawable from the caption on every bind.
            holder.timeStampLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


            if (!readOnly) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.addButton.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }

            // A disabled policy keeps its slot in items but its row takes no space, so positions
            // still equal list indices.
            holder.setRowVisible(policy.isEnabled());

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A fresh policy with every field shown here copied, so the two rows can be
                    // edited separately afterwards.
                    CountryPolicy copy = new CountryPolicy();
                    copy.setEnabled(policy.isEnabled());
                    copy.setCountry(policy.getCountry());
                    copy.setNote(policy.getNote());
                    copy.setLabel(policy.getLabel());
                    copy.setT1(policy.getT1());
                    copy.setT2(policy.getT2());
                    // Inserted at this row's own position, so the copy appears in front and the
                    // original moves down by one.
                    items.add(position, copy);
                    notifyItemInserted(position);
                    notifyDataSetChanged();
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the captured position; the next row moves into this slot and is
                    // rebound by the full refresh.
                    items.remove(position);

                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                    // vis stops at the first enabled row because of the break, so it ends as 0 or
                    // 1; a null element throws inside the try and is only printed.
                    int vis = 0;
                    try {
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).isEnabled()) {
                                vis++;
                                break;
                            }
                        }
                        // close the picker once no enabled country is left
                        if (vis == 0 && dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // All four edit targets open the same dialog for the whole period, start and end
            // together.
            holder.editFromButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showDateTimeDialog(holder, position, policy);

                }
            });

            holder.editToButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showDateTimeDialog(holder, position, policy);

                }
            });

            holder.fromText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showDateTimeDialog(holder, position, policy);

                }
            });

            holder.toText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showDateTimeDialog(holder, position, policy);

                }
            });


        }


    }

    /**
     * Opens a PeriodDialog prefilled from the policy's label and note when both are non-null;
     * otherwise start is now and end is now plus AppConstants.DAYS_IN_WEEK days. Dates and times
     * sit in separate text fields that the pickers write into, and accept joins each pair back
     * into "yyyy-MM-dd HH:mm" before storing it. isFromPicker records whether the start or end
     * field was clicked last, and both shared picker listeners read it to choose their target
     * field.
     */
    private void showDateTimeDialog(final DateViewHolder holder, final int position, final CountryPolicy policy) {

        final Calendar startCalendar = Calendar.getInstance();
        final Calendar endCalendar = Calendar.getInstance();
        endCalendar.add(Calendar.DATE, AppConstants.DAYS_IN_WEEK);
        // A one-element array so the anonymous listeners can change the flag; each field's click
        // sets it before its picker opens.
        final boolean[] isFromPicker = {false};

        // Shown first, then filled; the date and time getters used below return this dialog's
        // fields.
        final PeriodDialog periodDialog = new PeriodDialog(context, 4);
        periodDialog.show();
        if (policy.getLabel() != null && policy.getNote() != null) {
            // A stored "yyyy-MM-dd HH:mm" value is split into its date part for the date field and
            // its HH:mm part for the time field, once for start and once for end.
            periodDialog.getDateStart().setText(MyApplication.getInstance().reformatDate(policy.getLabel(), "yyyy-MM-dd HH:mm", "yyyy-MM-dd"));
            periodDialog.getTimeStart().setText(MyApplication.getInstance().reformatDate(policy.getLabel(), "yyyy-MM-dd HH:mm", "HH:mm"));
            // startCalendar and endCalendar only set where the pickers open. Picking a date or time
            // updates the text fields but never these calendars.
            startCalendar.setTime(MyApplication.getInstance().parseDate(policy.getLabel(), "yyyy-MM-dd HH:mm"));
            periodDialog.getDateEnd().setText(MyApplication.getInstance().reformatDate(policy.getNote(), "yyyy-MM-dd HH:mm", "yyyy-MM-dd"));
            periodDialog.getTimeEnd().setText(MyApplication.getInstance().reformatDate(policy.getNote(), "yyyy-MM-dd HH:mm", "HH:mm"));
            endCalendar.setTime(MyApplication.getInstance().parseDate(policy.getNote(), "yyyy-MM-dd HH:mm"));
        } else {
            // With no stored period, both fields show the current time, the end shifted
            // DAYS_IN_WEEK days later.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date d = startCalendar.getTime();
            String currentDate = sdf.format(d);
            periodDialog.getDateStart().setText(currentDate);

            d = endCalendar.getTime();
            currentDate = sdf.format(d);
            periodDialog.getDateEnd().setText(currentDate);

            SimpleDateFormat sdt = new SimpleDateFormat("HH:mm");
            d = startCalendar.getTime();
            String currentTime = sdt.format(d);

            d = endCalendar.getTime();
            String currentTime2 = sdt.format(d);

            periodDialog.getTimeStart().setText(currentTime);
            periodDialog.getTimeEnd().setText(currentTime2);
        }

        periodDialog.getAcceptIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are trimmed and joined by one space, giving the same "yyyy-MM-dd HH:mm"
                // form that label and note are stored in.
                String dateStart = periodDialog.getDateStart().getText().toString().trim() + " " + periodDialog.getTimeStart().getText().toString().trim();
                String dateEnd = periodDialog.getDateEnd().getText().toString().trim() + " " + periodDialog.getTimeEnd().getText().toString().trim();

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date curentDate = format.parse(format.format(Calendar.getInstance().getTime()));
                    Date d1 = format.parse(dateStart);
                    Date d2 = format.parse(dateEnd);

                    // An end before or equal to the start keeps the dialog open with a toast, so
                    // only a strictly later end is stored; e.g. start and end both 10:00 on the
                    // same day is refused.
                    if (d1.after(d2)) {
                        Toast.makeText(context, "End date should be greater than start date.", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (d1.getTime() == d2.getTime()) {
                        Toast.makeText(context, "End date should be greater than start date.", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Writes into the captured policy, the same object held in items, then
                        // rebinds every row so the new period shows before the dialog closes.
                        policy.setLabel(dateStart);
                        policy.setNote(dateEnd);
                        notifyDataSetChanged();
                        periodDialog.dismiss();
                        return;
                    }


                } catch (Exception e) {
                    // A field that fails to parse is only printed: nothing is stored and the
                    // dialog stays open.
                    e.printStackTrace();
                }

            }
        });

        periodDialog.getDenyIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                periodDialog.dismiss();
            }
        });

        // Shared by the start and end date fields; isFromPicker decides which one receives the
        // date.
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // Reads the picker's own values instead of the callback arguments; DatePicker
                // months start at 0, so one is added.
                int day = view.getDayOfMonth();
                int year1 = view.getYear();
                int month1 = view.getMonth();
                month1++;

                String month = month1 + "";
                // Month and day are padded to two digits to match yyyy-MM-dd, e.g. month 3 and day
                // 5 give "-03-05".
                if (month1 < 10) {
                    month = "0" + month1;
                }
                String day1 = day + "";
                if (day < 10) {
                    day1 = "0" + day;
                }

                if (isFromPicker[0]) {
                    periodDialog.getDateStart().setText(year1 + "-" + month + "-" + day1);
                } else {
                    periodDialog.getDateEnd().setText(year1 + "-" + month + "-" + day1);
                }
            }
        };

        // Times come in 24-hour form because the pickers are opened with true, and each part is
        // padded to two digits, e.g. 9 and 5 give "09:05".
        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker tp, int h, int m) {
                int hour = tp.getCurrentHour();
                int minutes = tp.getCurrentMinute();
                String hour1 = "" + hour;
                if (hour < 10) {
                    hour1 = "0" + hour;
                }
                String minutes1 = "" + minutes;
                if (minutes < 10) {
                    minutes1 = "0" + minutes;
                }
                if (isFromPicker[0]) {
                    periodDialog.getTimeStart().setText(hour1 + ":" + minutes1);
                } else {
                    periodDialog.getTimeEnd().setText(hour1 + ":" + minutes1);
                }

            }
        };

        // The start picker opens on startCalendar, and its minimum date is the earlier of now and
        // the stored start, so an already past start date can still be kept.
        periodDialog.getDateStart().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFromPicker[0] = true;
                DatePickerDialog pickerDialog = new DatePickerDialog(context, dateSetListener, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                long time = startCalendar.getTime().getTime();

                long today = Calendar.getInstance().getTime().getTime();

                if (today < time) {
                    pickerDialog.getDatePicker().setMinDate(today);
                } else {
                    pickerDialog.getDatePicker().setMinDate(time);
                }


                pickerDialog.show();
            }
        });

        // Time pickers open on the calendar's hour and minute in 24-hour mode and set no minimum.
        periodDialog.getTimeStart().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFromPicker[0] = true;
                new TimePickerDialog(context, timeSetListener, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true).show();
            }
        });

        periodDialog.getDateEnd().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFromPicker[0] = false;
                // The end picker opens on endCalendar, but its minimum date comes from startCalendar, the
                // same rule as the start picker.
                DatePickerDialog pickerDialog = new DatePickerDialog(context, dateSetListener, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
                // Earlier of now and the stored start, e.g. a start yesterday lets the end go back
                // to yesterday, while a future start only bounds it by today.
                long time = startCalendar.getTime().getTime();

                long today = Calendar.getInstance().getTime().getTime();

                if (today < time) {
                    pickerDialog.getDatePicker().setMinDate(today);
                } else {
                    pickerDialog.getDatePicker().setMinDate(time);
                }
                pickerDialog.show();
            }
        });

        periodDialog.getTimeEnd().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFromPicker[0] = false;
                new TimePickerDialog(context, timeSetListener, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true).show();
            }
        });

    }

    /**
     * Counts collapsed disabled rows too, since they stay in items.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds the row's views; setRowVisible collapses or restores the whole row.
     */
    public class DateViewHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton;
        ImageView addButton, editFromButton, editToButton;
        TextView timeStampLabel, fromText, toText, countryName;
        RelativeLayout countriesLayout;

        public DateViewHolder(View v) {
            super(v);

            deleteButton = (ImageView) itemView.findViewById(R.id.img_delete);
            addButton = (ImageView) itemView.findViewById(R.id.img_add);
            editFromButton = (ImageView) itemView.findViewById(R.id.img_editcal_from);
            editToButton = (ImageView) itemView.findViewById(R.id.img_editcal_to);
            timeStampLabel = (TextView) itemView.findViewById(R.id.tv_time_stamp);
            fromText = (TextView) itemView.findViewById(R.id.view_time_stamp_from);
            toText = (TextView) itemView.findViewById(R.id.view_time_stamp_to);
            countryName = (TextView) itemView.findViewById(R.id.tv_country_name);
            countriesLayout = (RelativeLayout) itemView.findViewById(R.id.rel_countries);

        }

        /**
         * Hiding sets GONE and a zero width and height so the collapsed row takes no space;
         * showing restores full width and WRAP_CONTENT height. The params are set back on the view
         * in both cases so the layout is redone.
         */
        public void setRowVisible(boolean visible) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visible) {
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.width = 0;
            }

            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only forwards its arguments to DatePickerDialog and adds no behaviour.
     */
    public class PolicyDatePickerDialog extends DatePickerDialog {

        public PolicyDatePickerDialog(@NonNull Context context, @Nullable OnDateSetListener listener, int year, int month, int dayOfMonth) {
            super(context, listener, year, month, dayOfMonth);

        }
    }


}
