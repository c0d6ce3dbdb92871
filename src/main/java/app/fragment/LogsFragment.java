/*
 * Shows the current account's logs from the local database in a list, with tabs for all, webmail
 * and imap entries and a date-range picker. initViews and loadInitialData both load the account's
 * full log. filterLogs refills the adapter's list from a new query. While filterStartDate and
 * filterEndDate are set, every tab query is limited to that range. The range comes from a
 * PeriodDialog whose start and end fields open date pickers. Picking a start only records it;
 * picking an end checks the pair, runs the query and closes the dialog.
 */
package app.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.database.AuthPushDbHelper;
import app.dialog.PeriodDialog;
import app.model.DeviceInfo;
import app.ui.adapter.LogsAdapter;
import app.core.listener.FragmentHost;

import com.velvaza.activity.LogsActivity;
import com.velvaza.app.MyApplication;
import com.velvaza.utils.AppUtilityHelper;
import com.velvaza.utils.Logger;
import com.gov.in.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LogsFragment extends BaseFragment
        implements View.OnClickListener{
    /**
     * Latest query result; each refresh copies it into the adapter's own list and then notifies
     * the adapter.
     */
    private ArrayList<DeviceInfo> logs;

    private RecyclerView logsList;
    FragmentHost host;

    private TextView dateSelectText;
    private TextView all, webmail, imap;
    private LogsAdapter logsAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if(context instanceof FragmentHost){
                host = (FragmentHost) context;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs after initViews. Reloads the account's full log and replaces the adapter from initViews
     * only when that log is non-empty. It also records today's year, month and day, which both
     * date pickers open on.
     */
    private void loadInitialData(){
        logRepository = AuthPushDbHelper.getInstance(getContext());
        dialogHelper = AppUtilityHelper.getInstance();
        MyApplication myApp = MyApplication.getInstance();
        String emailId = myApp.getCurrentAccount(getContext()).getUsrName();

        // Empty bounds with "all" is the unbounded query this fragment uses whenever no range
        // applies.
        logs = logRepository.getLogs("", "", "all", emailId);
        if (logs != null && logs.size() > 0) {
            logsAdapter = new LogsAdapter(getContext(), logs);
            logsList.setAdapter(logsAdapter);
        }

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);

    }

    /**
     * Picked dates as yyyy-MM-dd text. startDate is shown in the dialog's start field and endDate
     * in its end field.
     */
    String startDate, endDate;
    String logTag = LogsActivity.class.getSimpleName();


    private int selectedYear;
    private int selectedMonth;
    private int selectedDay, reserved1, reserved2;

    static final int SWIPE_THRESHOLD = 150;
    private float x1, x2;

    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int currentHour;
    private int currentMinute;

    /**
     * Builds a zero-padded yyyy-MM-dd string. The picker counts months from 0, so 1 is added
     * first. Example: month index 2 and day 5 give "-03-05" after the year.
     */
    private DatePickerDialog.OnDateSetListener mStartDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    selectedYear = year;
                    selectedMonth = monthOfYear;
                    selectedDay = dayOfMonth;
                    String  monthO = String.valueOf(selectedMonth + 1);
                    if (monthO.trim().length() <= 1){
                        monthO = "0"+monthO;
                    }
                    String dayO = String.valueOf(selectedDay);
                    if (dayO.trim().length() <= 1){
                        dayO = "0"+dayO;
                    }
                    startDate =  selectedYear + "-" + (monthO) + "-" + dayO;
                    if(dateDialog != null) dateDialog.getDateStart().setText(startDate);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // Parsed back to a Date at local midnight, so it can be compared with the
                        // end date and sent to the query as epoch milliseconds.
                        startDateValue = dateFormat.parse(startDate);
                        Logger.log(logTag,"mDateSetListener", ""+dateFormat.format(startDateValue));
                    }catch (ParseException e){
                        e.printStackTrace();
                    }
                    Logger.log("TAGDatePickerDialog","onDateSet",startDate);
                    // The end listener only queries while this flag is set, so a start must be
                    // picked before each end. The flag is reset after each query.
                    startDatePicked = true;

                }
            };
    /**
     * Checks the range against the stored start date. A start later than the end only shows a
     * message. An equal or earlier start shows a blocking progress dialog, then stores the range
     * and reloads, but only if a start was picked since the last query.
     */
    private DatePickerDialog.OnDateSetListener mEndDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    selectedYear = year;
                    selectedMonth = monthOfYear;
                    selectedDay = dayOfMonth;
                    String  monthO = String.valueOf(selectedMonth + 1);
                    if (monthO.trim().length() <= 1){
                        monthO = "0"+monthO;
                    }
                    String dayO = String.valueOf(selectedDay);
                    if (dayO.trim().length() <= 1){
                        dayO = "0"+dayO;
                    }
                    endDate =  selectedYear + "-" + (monthO) + "-" + dayO ;

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date endDateValue = dateFormat.parse(endDate);
                        if(startDateValue != null && endDateValue != null) {
                            if (startDateValue.compareTo(endDateValue) > 0) {
                                dialogHelper.showMessageDialog(getContext(), "Start date should be less than End date.");
                            } else  {

                                // Equal dates are accepted and give a one-day range, from that
                                // day's midnight to the next.
                                if (startDateValue.compareTo(endDateValue) < 0 || startDateValue.compareTo(endDateValue) == 0) {
                                    loadingDialog = new ProgressDialog(getContext());
                                    loadingDialog.setTitle("Please wait...");
                                    loadingDialog.setMessage("loading...");
                                    loadingDialog.setCancelable(false);
                                    loadingDialog.show();
                                    if (startDatePicked) {
                                        filterStartDate = startDateValue;
                                        filterEndDate = endDateValue;
                                        MyApplication myApp = MyApplication.getInstance();
                                        String emailId = myApp.getCurrentAccount(getContext().getApplicationContext()).getUsrName();
                                        // The upper bound is the next midnight after the end date,
                                        // so logs from any time on the end day fall below it.
                                        logs = logRepository.getLogs("" + startDateValue.getTime(), "" + nextMidnight(endDateValue), "", emailId);
                                        // A range with no logs is dropped. The list returns to the
                                        // unbounded log with the all tab highlighted, and a
                                        // message says nothing was found.
                                        if (logs.size() <= 0) {
                                            filterStartDate = null;
                                            filterEndDate = null;
                                            logs = logRepository.getLogs("", "", "all", emailId);
                                            all.setTextColor(Color.BLACK);
                                            webmail.setTextColor(Color.GRAY);
                                            imap.setTextColor(Color.GRAY);
                                            logsAdapter.getLogs().clear();
                                            logsAdapter.getLogs().addAll(logs);
                                            logsAdapter.notifyDataSetChanged();
                                            dialogHelper.showMessageDialog(getContext(), "Sorry,no result found.");
                                        } else {
                                            logsAdapter.getLogs().clear();
                                            logsAdapter.getLogs().addAll(logs);
                                            // filterStartDate is now set, so this re-runs the same
                                            // ranged query and highlights the all tab, whichever
                                            // tab was chosen before.
                                            filterLogs("all");
                                            logsAdapter.notifyDataSetChanged();
                                        }
                                        if(dateDialog != null){
                                            dateDialog.getDateEnd().setText(""+endDate);
                                            // startDate is set here because startDatePicked is
                                            // only raised by the start listener after it fills
                                            // startDate, so the dialog closes once both fields
                                            // show a date.
                                            if(!startDate.isEmpty()){
                                                dateDialog.dismiss();
                                            }
                                        }
                                        startDatePicked=false;
                                    }
                                    // Dismissed whether or not a query ran.
                                    loadingDialog.dismiss();

                                }
                            }
                        }
                    }catch (ParseException e){
                        e.printStackTrace();
                    }
                }
            };

    AuthPushDbHelper logRepository;

    PeriodDialog dateDialog;
    Date startDateValue, filterStartDate, filterEndDate;
    boolean startDatePicked;
    ProgressDialog loadingDialog;
    View rootView;
    AppUtilityHelper dialogHelper;

    /**
     * Binds each tab's label and its surrounding layout to the same click handler and builds the
     * list with the account's full log. It must run before loadInitialData and filterLogs, which
     * use logsList and the tab text views.
     */
    public void initViews() {
        dateSelectText = rootView.findViewById(R.id.txt_select_date);
        dateSelectText.setOnClickListener(this);
        all = rootView.findViewById(R.id.all);
        all.setOnClickListener(this);
        webmail =  rootView.findViewById(R.id.webmail);
        webmail.setOnClickListener(this);
        imap = rootView.findViewById(R.id.imap);
        imap.setOnClickListener(this);
        allLayout = rootView.findViewById(R.id.all_ll);
        allLayout.setOnClickListener(this);
        webmailLayout = rootView.findViewById(R.id.webmail_ll);
        webmailLayout.setOnClickListener(this);
        imapLayout = rootView.findViewById(R.id.imap_ll);
        imapLayout.setOnClickListener(this);
        logsList = rootView.findViewById(R.id.rv_logs);
        logRepository = AuthPushDbHelper.getInstance(getContext().getApplicationContext());
        MyApplication myApp = MyApplication.getInstance();
        String emailId = myApp.getCurrentAccount(getContext().getApplicationContext()).getUsrName();
        logs = logRepository.getLogs("","","all",emailId);

        logsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,false));
        // Claims every touch so a scrolling parent does not intercept the list's gestures.
        logsList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    v.onTouchEvent(event);
                    return true;
                }
        });

        logsAdapter = new LogsAdapter(getContext(), logs);
        logsList.setAdapter(logsAdapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_logs,container,false);
        initViews();
        loadInitialData();
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onClick(View v) {
        // A tab's text and its layout map to the same filter, so a tap anywhere on the tab selects
        // it.
        switch (v.getId()) {

            case R.id.all:
            case R.id.all_ll:
                filterLogs("all");
                break;

            case R.id.webmail:
            case R.id.webmail_ll:
                filterLogs("mail");
                break;

            case R.id.imap:
            case R.id.imap_ll:
                filterLogs("imap");
                break;

            case R.id.txt_select_date:
                // Each tap builds a new PeriodDialog with its accept and deny icons hidden and
                // replaces dateDialog. The dialog closes from the end-date listener, not from a
                // button.
                dateDialog = new PeriodDialog(getContext(), 5);
                dateDialog.show();
                dateDialog.getAcceptIcon().setVisibility(View.GONE);
                dateDialog.getDenyIcon().setVisibility(View.GONE);
                dateDialog.getDateStart().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens on the date recorded in loadInitialData, not on the last date
                        // picked.
                        new DatePickerDialog(getContext(), mStartDateSetListener, currentYear, currentMonth, currentDay).show();
                    }
                });
                dateDialog.getDateEnd().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DatePickerDialog(getContext(), mEndDateSetListener, currentYear, currentMonth, currentDay).show();
                    }
                });
                break;

            default:
                break;
        }
    }

    private LinearLayout allLayout, webmailLayout, imapLayout;

    /**
     * The midnight after a day's local midnight. A day with a daylight-saving change is 23 or 25
     * hours long, so a fixed 24 hours would miss it by one.
     */
    private static long nextMidnight(Date day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Highlights the chosen tab in black, greys the other two, queries the repository and copies
     * the result into the adapter. With no range the type strings are "all", "webmailall" and
     * "imapall". With a range they are "", "webmail" and "imap", bounded from filterStartDate up
     * to the midnight after filterEndDate. Any other filterBy changes nothing. Exceptions are
     * printed and swallowed.
     */
    private void filterLogs(String filterBy) {
        try {
            MyApplication myApp = MyApplication.getInstance();
            String emailId = myApp.getCurrentAccount(getContext().getApplicationContext()).getUsrName();
            if (filterBy.equalsIgnoreCase("all")) {
                all.setTextColor(Color.BLACK);
                webmail.setTextColor(Color.GRAY);
                imap.setTextColor(Color.GRAY);
                if (filterStartDate == null) {
                    logs = logRepository.getLogs("", "", "all", emailId);
                } else {
                    // Example: a range from day D to day D runs from D's midnight to the following
                    // midnight, so it covers every log stamped on D.
                    logs = logRepository.getLogs("" + filterStartDate.getTime(), "" + nextMidnight(filterEndDate), "", emailId);
                }
                logsAdapter.getLogs().clear();
                logsAdapter.getLogs().addAll(logs);
                logsAdapter.notifyDataSetChanged();
            } else if (filterBy.equalsIgnoreCase("mail")) {
                all.setTextColor(Color.GRAY);
                webmail.setTextColor(Color.BLACK);
                imap.setTextColor(Color.GRAY);
                if (filterStartDate == null) {
                    logs = logRepository.getLogs("", "", "webmailall", emailId);
                } else {
                    logs = logRepository.getLogs("" + filterStartDate.getTime(), "" + nextMidnight(filterEndDate), "webmail", emailId);
                }
                logsAdapter.getLogs().clear();
                logsAdapter.getLogs().addAll(logs);
                logsAdapter.notifyDataSetChanged();
            } else if (filterBy.equalsIgnoreCase("imap")) {
                all.setTextColor(Color.GRAY);
                webmail.setTextColor(Color.GRAY);
                imap.setTextColor(Color.BLACK);
                if (filterStartDate == null) {
                    logs = logRepository.getLogs("", "", "imapall", emailId);
                } else {
                    logs = logRepository.getLogs("" + filterStartDate.getTime(), "" + nextMidnight(filterEndDate), "imap", emailId);
                }
                logsAdapter.getLogs().clear();
                logsAdapter.getLogs().addAll(logs);
                logsAdapter.notifyDataSetChanged();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
