package com.pelmedex.actvity.todo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmedex.ActivityBase;
import com.pelmedex.Members;
import com.pelmedex.R;
import com.pelmedex.adapter.NumericWheelAdapter;
import com.pelmedex.adapter.todo.OptionsAdapter;
import com.pelmedex.bean.todo.TodoItem;
import com.pelmedex.database.Member;
import com.pelmedex.http.HttpHelperWraper;
import com.pelmedex.util.MsgSender;
import com.pelmedex.view.OnWheelChangedListener;
import com.pelmedex.view.PublicTopView;
import com.pelmedex.view.WheelView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EditTodoItemActivity extends ActivityBase implements View.OnClickListener, Handler.Callback, HttpHelperWraper.OnNetListener{

    /**
     * Request code for the member picker; onActivityResult only acts on results carrying this
     * code.
     */
    private static final int RESONSE_PERSON = 1;
    
    private PublicTopView pubTopView; // 自定义的TopView

    private TodoItem todoitem;

    private LinearLayout todoResponseLL;
    private LinearLayout todoEndTimeLL;

    private TextView todoResponseTXT;
    private TextView todoEndTimeTXT;
    
    private EditText todoTitleET;
    private EditText todoDescET;
    
    
    // 选择框
    private TextView todoStatusTXT; // 风格选择

    // 弹出菜单
    private PopupWindow selectPopupWindow = null;

    private int pwidth; // PopupWindow的宽

    private OptionsAdapter optionsAdapter = null;
    /**
     * Position in this list equals the priority code: index 0 is "无" (code 0) through index 3,
     * "紧急" (code 3), matching both initView and checkInput.
     */
    private ArrayList<String> datas = new ArrayList<String>();// 下拉区域内容
    private ListView listView = null;
    private Handler handler;

    private EditText et;// 新增区域

    /**
     * Becomes true once views and listeners exist; onClick ignores the priority label until then.
     */
    private boolean flag = false;
    
    /**
     * Only "create" selects the create request and stamps a start time; null or any other value
     * means edit.
     */
    private String type; //操作类型
    
    private Intent intent; 
    
    private String spaceId; //当前创建的Todo的空间id
    
    private String typeid;
    
    //日期选择
    private Dialog dialog;
    /**
     * Bounds of the year wheel; a wheel index is the year minus START_YEAR, so 2024 sits at index
     * 54.
     */
    private static int START_YEAR = 1970, END_YEAR = 2073;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_todo_item_layout);
        // Kept in a field because onNetSuccess adds "actiontype" to this same intent and posts it
        // with the refresh message.
        intent = getIntent();
        todoitem = (TodoItem)intent.getSerializableExtra("todoitem");
        spaceId = intent.getStringExtra("spaceid");
        typeid = intent.getStringExtra("typeid");
        type = intent.getStringExtra("type");
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 首次获得焦点时初始化界面（此时控件宽度已可取得）
        while (!flag) {
            initView();
            initListener();
            flag = true;
        }
    }
    
    private void initListener() {
        todoEndTimeLL.setOnClickListener(this);
        todoResponseLL.setOnClickListener(this);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        pubTopView = (PublicTopView)findViewById(R.id.head);
        todoTitleET = (EditText)findViewById(R.id.todo_title_et);
        todoDescET =  (EditText)findViewById(R.id.todo_desc_et);
        todoResponseLL = (LinearLayout)findViewById(R.id.todo_response_layout_ll);
        todoEndTimeLL = (LinearLayout)findViewById(R.id.todo_endtime_layout_ll);
        todoResponseTXT = (TextView)findViewById(R.id.todo_response_tv);
        todoEndTimeTXT = (TextView)findViewById(R.id.todo_endtime_tv);
        todoStatusTXT = (TextView)findViewById(R.id.todo_status_tv);
        // The title shows the create text only when type is "create"; the right-hand listener
        // picks the request the same way.
        initTitle(R.drawable.ico_back, R.drawable.top_02, type != null && type.equals("create")?"创建任务":"编辑任务",
                null, new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if(checkInput()){
                            if(type != null && type.equals("create"))
                                createTodoItem();
                            else
                                updateTodoItem();
                        }
                    }
                }, null);
        
        // With no item the labels keep the text from the layout, and checkInput reads them as they
        // are.
        if (todoitem != null) {// 修改
            if (todoitem.getTodoname() != null
                    && !todoitem.getTodoname().equals("")) {
                todoTitleET.setText(todoitem.getTodoname());
            }

            if (todoitem.getTododesc() != null
                    && !todoitem.getTododesc().equals("")) {
                todoDescET.setText(todoitem.getTododesc());
            }
        
            if (todoitem.getRecivename() != null
                    && !todoitem.getRecivename().equals("")) // 判断是否有人负责
                todoResponseTXT.setText(todoitem.getRecivename());
            else
                todoResponseTXT.setText("无");
            
            // An end time of 0 means no due date and is shown as "无".
            if (todoitem.getEndtime() != 0) {// 判断是否有截止时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String s = sdf.format(new Date(todoitem.getEndtime()));
                todoEndTimeTXT.setText(s);
            } else {
                todoEndTimeTXT.setText("无");
            }

            // A priority outside 0..3 leaves the label with its layout text.
            if (todoitem.getPriority() == 0)
                todoStatusTXT.setText("无");
            else if (todoitem.getPriority() == 1)
                todoStatusTXT.setText("一般");
            else if (todoitem.getPriority() == 2)
                todoStatusTXT.setText("重要");
            else if (todoitem.getPriority() == 3)
                todoStatusTXT.setText("紧急");
        }

        // Must exist before initPopuWindow, which hands it to OptionsAdapter so dropdown choices
        // come back through handleMessage.
        handler = new Handler(this);
        pwidth = todoStatusTXT.getWidth();
        todoStatusTXT.setOnClickListener(this);

        // Built once here and reused for every opening of the dropdown.
        initPopuWindow();
    }
    
    /**
     * 初始化弹出列表框数据
     */
    private void initDatas() {
        datas.clear();
        datas.add("无");
        datas.add("一般");
        datas.add("重要");
        datas.add("紧急");
    }

    private boolean checkInput() {
        boolean ret = true;

        if (todoitem == null)
            todoitem = new TodoItem();

        // 检查任务名称是否为空
        String todoname = todoTitleET.getText().toString().trim();
        if (todoname == null || todoname.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入任务名称",
                    1000).show();
            ret = false;
        } else {
            String priority = todoStatusTXT.getText().toString().trim();
            if (priority == null || priority.equals("")) {
                Toast.makeText(getApplicationContext(), "请选择任务状态",
                        1000).show();
                ret = false;
            } else {
                todoitem.setTodoname(todoname);

                // The start time is stamped only for a new item; editing keeps the stored one.
                if (type != null && type.equals("create"))
                    todoitem.setStarttime(System.currentTimeMillis());

                // 描述
                String desc = todoDescET.getText().toString();
                // The description is copied when non-empty. Clearing the box replaces an
                // earlier description on the item with an empty one.
                if (desc != null && !desc.equals(""))
                    todoitem.setTododesc(desc);
                else if (todoitem.getTododesc() != null)
                    todoitem.setTododesc("");
                // 时间
                String timestr = todoEndTimeTXT.getText().toString().trim();
                // "2024-03-05" parses to local midnight of that day in milliseconds; the
                // placeholder "无" is not a date, so parse throws, the exception is caught and
                // endtime stays 0, the same as no due date.
                if (timestr != null && !timestr.equals("")) {
                    long endtime = 0;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        endtime = sdf.parse(todoEndTimeTXT.getText().toString()).getTime();
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    todoitem.setEndtime(endtime);
                } else{
                    todoitem.setEndtime(0);
                }
                //设置优先级
                if(priority.equals("无"))
                    todoitem.setPriority(0);
                else if(priority.equals("一般"))
                    todoitem.setPriority(1);
                else if(priority.equals("重要"))
                    todoitem.setPriority(2);
                else if(priority.equals("紧急"))
                    todoitem.setPriority(3);
                    
            }
        }
        return ret;
    }

    private void updateTodoItem() {
        HttpHelperWraper http = new HttpHelperWraper();
        HttpHelperWraper.HttpRequestParam param = http.getParam();
        HashMap<String, Object> requestparams = new HashMap<String, Object>();
        param.task = "updatetodoitem.json";
    
        requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId()); 
        requestparams.put("listid", getUserAccount().getCurSocial().getIdentity().getListid());
        // Identifies which item the server updates; the create request has no such key.
        requestparams.put("todoitemid", String.valueOf(todoitem.getId()));
        requestparams.put("todoname", todoitem.getTodoname());
        requestparams.put("endtime", String.valueOf(todoitem.getEndtime()));
        requestparams.put("priority", String.valueOf(todoitem.getPriority()));
        // Sent as stored, which is 0 when no member was ever chosen for this item.
        requestparams.put("receivedid", String.valueOf(todoitem.getReceivedid()));
        requestparams.put("spaceid", spaceId);
        requestparams.put("typeid", typeid);
        
        if (todoitem.getTododesc() != null)
            requestparams.put("tododesc", todoitem.getTododesc());

        param.ctx = this;
        param.listener = this;
        param.activitybase = this;
        // 网络请求
        param.nodesrequest = requestparams;

        http.AsyncTask(param);
        showLoading();
    }
    
    private void createTodoItem(){
        HttpHelperWraper http = new HttpHelperWraper();
        HttpHelperWraper.HttpRequestParam param = http.getParam();
        HashMap<String, Object> requestparams = new HashMap<String, Object>();
        param.task = "createtodoitem.json";
    
        requestparams.put("ids", getUserAccount().getCurSocial().getIdentity().getId()); 
        requestparams.put("listid", getUserAccount().getCurSocial().getIdentity().getListid());
        requestparams.put("todoname", todoitem.getTodoname());
        requestparams.put("endtime", String.valueOf(todoitem.getEndtime()));
        requestparams.put("priority", String.valueOf(todoitem.getPriority()));
        requestparams.put("spaceid", spaceId);
        requestparams.put("typeid", typeid);
        
        long receivedAccountID = todoitem.getReceivedid();
        // A new item with no chosen member is assigned to the current identity, whose id must
        // parse as a long.
        if (receivedAccountID == 0)
            receivedAccountID = Long.parseLong(getUserAccount().getCurSocial().getIdentity().getId());

        requestparams.put("receivedid", String.valueOf(receivedAccountID));
        if (todoitem.getTododesc() != null)
            requestparams.put("tododesc", todoitem.getTododesc());

        param.ctx = this;
        param.listener = this;
        param.activitybase = this;
        // 网络请求
        param.nodesrequest = requestparams;

        http.AsyncTask(param);
        showLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.todo_status_tv:
            // Taps on the priority label before the first-focus setup are ignored, since the popup
            // does not exist yet.
            if (flag) {
                popupWindwShowing();
            }

            break;
            
        case R.id.todo_endtime_layout_ll:
            showDateTimePicker();
            break;
        case R.id.todo_response_layout_ll:
        {
            Intent intent = new Intent();
            intent.setClass(this, Members.class);
            intent.putExtra("from", "todo");
            // The picked member comes back in onActivityResult under this request code.
            startActivityForResult(intent, RESONSE_PERSON);
        }
            break;
        default:
            break;
        }
    }

    /**
     * 初始化Popupwindow
     */
    private void initPopuWindow() {
        initDatas();
        View loginwindow = this.getLayoutInflater().inflate(
                R.layout.options, null);

        listView = (ListView) loginwindow.findViewById(R.id.list);

        optionsAdapter = new OptionsAdapter(this, handler, datas);
        listView.setAdapter(optionsAdapter);

        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        selectPopupWindow = new PopupWindow(loginwindow, pwidth, -2, true);
        selectPopupWindow.setOutsideTouchable(true);
        // 设置背景图片， 不能在布局中设置，要通过代码来设置
        selectPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.pupop_bg));
    }
    /**
     * 
     * Description info:弹出框显示
     * 
     */
    public void popupWindwShowing() {
        /*
         * 将selectPopupWindow作为todoStatusTXT下拉框的下拉列表 设置显示的位置
         */
        selectPopupWindow.showAsDropDown(todoStatusTXT, 0, -3);
    }
    /**
     * 
     * Description info: 关闭窗口
     * 
     */
    public void dismiss() {
        selectPopupWindow.dismiss();
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
        // 这里的msg.what和OptionsAdapter中的信息标示相对应
        case 1:
            int selIndex = data.getInt("selIndex");
            todoStatusTXT.setText(datas.get(selIndex));
            dismiss();
            break;
        default:
            break;
        }
        // Returning false lets the Handler's own handleMessage run as well; a plain Handler does
        // nothing there.
        return false;
    }
    
    //日期选择
    private void showDateTimePicker() {
        // 初始化时间
        Calendar calendar = Calendar.getInstance(); // 获得当前时间

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);// 注意取出来的月份要+1才有实际意义
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // An existing due date preselects the wheels: "2024-03-05" gives year 2024, month 2
        // (zero-based) and day 5.
        if (todoitem != null && todoitem.getEndtime() != 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String s = sdf.format(new Date(todoitem.getEndtime()));
            
            String date[] = s.split("-");
            
            year = Integer.parseInt(date[0]);
            month = Integer.parseInt(date[1]);
            // 转为从0开始的月份
            month -= 1;
            day = Integer.parseInt(date[2]);
        }
        // ----滚轮日期    
        String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
        String months_little[] = { "4", "6", "9", "11" };
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);
        // 弹出对话框
        dialog = new Dialog(this, R.style.myDialog);        
          
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);          
        View view = inflater.inflate(R.layout.time_layout, null);          
        
        final WheelView wv_year = (WheelView) view.findViewById(R.id.year);  
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));  // 年  
        wv_year.setCyclic(true);// 是否可循环滑动  
        // The year wheel index is the offset from START_YEAR.
        wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据  
              
        final WheelView wv_month = (WheelView) view.findViewById(R.id.month);  
        wv_month.setAdapter(new NumericWheelAdapter(1, 12));  
        wv_month.setCyclic(true);  
        // The month wheel shows 1..12, so its zero-based index equals Calendar's month.
        wv_month.setCurrentItem(month);// 初始化时显示的数据  
              
        final WheelView wv_day = (WheelView) view.findViewById(R.id.day);  
        wv_day.setCyclic(true); 
        
        //判断大小月及是否闰年,用来确定"日"的数据    
        if (list_big.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 31));  
        }
        else if (list_little.contains(String.valueOf(month + 1))) {
            wv_day.setAdapter(new NumericWheelAdapter(1, 30));    
        } else { // 二月，区分闰年
            if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
                wv_day.setAdapter(new NumericWheelAdapter(1, 29));       
            else   
                wv_day.setAdapter(new NumericWheelAdapter(1, 28));       
        }    
        // Day wheel index is zero-based, so day 5 is index 4.
        wv_day.setCurrentItem(day - 1);    
              
        // 添加"年"监听    
        OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {    
            @Override    
            public void onChanged(WheelView wheel, int oldValue, int newValue) {  
                // A year change recomputes the day range with the month wheel's current month;
                // only February's range differs between years.
                int year_num = newValue + START_YEAR;    
                // 判断大小月及是否闰年,用来确定"日"的数据    
                if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {    
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));    
                } else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {    
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));    
                } else {    
                    if(((year_num % 4 == 0) && (year_num % 100 != 0)) || (year_num % 400 == 0))    
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));    
                    else    
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));    
                }    
            }    
        };    
        // 添加"月"监听    
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {    
            @Override    
            public void onChanged(WheelView wheel, int oldValue, int newValue) {    
                // A month change recomputes the day range using the year on the year wheel.
                int month_num = newValue + 1;    
                // 判断大小月及是否闰年,用来确定"日"的数据    
                if (list_big.contains(String.valueOf(month_num))) {    
                    wv_day.setAdapter(new NumericWheelAdapter(1, 31));    
                } else if (list_little.contains(String.valueOf(month_num))) {    
                    wv_day.setAdapter(new NumericWheelAdapter(1, 30));    
                } else {    
                    if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)    
                            || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)    
                        wv_day.setAdapter(new NumericWheelAdapter(1, 29));    
                    else    
                        wv_day.setAdapter(new NumericWheelAdapter(1, 28));    
                }    
            }    
        };    
        wv_year.addChangingListener(wheelListener_year);  
        wv_month.addChangingListener(wheelListener_month);  
          
        // 选择器字体的大小    
        int textSize = 26;    
        // TEXT_SIZE is a field on each WheelView, so all three wheels are set one by one.
        wv_day.TEXT_SIZE = textSize;    
        wv_month.TEXT_SIZE = textSize;    
        wv_year.TEXT_SIZE = textSize;    
      
        Button   btn_sure = (Button) view.findViewById(R.id.btn_datetime_setting);  
        btn_sure.setText("完成");
        TextView titleTV = (TextView) view.findViewById(R.id.setting_tv);
        titleTV.setText("设置时间");
        btn_sure.setOnClickListener(new View.OnClickListener() {    
            @Override    
            public void onClick(View v) {    
                // 如果是个数,则显示为"02"的样式    
                String parten = "00";    
                DecimalFormat decimal = new DecimalFormat(parten);  
                // 设置日期的显示    
                String datetime = (wv_year.getCurrentItem() + START_YEAR) + "-" + decimal.format((wv_month.getCurrentItem() + 1)) + "-" + decimal.format((wv_day.getCurrentItem() + 1));   
                 
                todoEndTimeTXT.setText(datetime);  
                dialog.dismiss();    
            }    
        });    
        dialog.setContentView(view);    
        dialog.show();
    }

    @Override
    public void onNetSuccess(HttpHelperWraper.HttpRequestParam param) {
        // Both branches close the screen; only the update branch sets RESULT_OK, so listeners
        // learn of a new item through the posted refresh message.
        removeLoading();
        if(param.task.equals("createtodoitem.json")){
            Toast.makeText(getApplicationContext(), "创建成功", 1000).show();
            intent.putExtra("actiontype", 2); //创建
        }else if(param.task.equals("updatetodoitem.json")){
            Toast.makeText(getApplicationContext(), "修改成功", 1000).show();
            intent.putExtra("actiontype", 1); //修改
            setResult(Activity.RESULT_OK);
        }
        // The posted intent is the launching intent, carrying its original extras plus
        // "actiontype" (2 for create, 1 for update).
        MsgSender.postMsg("msg_refresh_todo_list", intent);
        finish();
    }

    @Override
    public void onNetError(HttpHelperWraper.HttpRequestParam param) {
        // On error the screen stays open with the user's input, so the save can be tried again.
        removeLoading();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RESONSE_PERSON && resultCode == Activity.RESULT_OK){
            // The picked member's id must parse as a long; it becomes the item's receiver and the
            // name is shown in place of "无".
            Member m = (Member)data.getSerializableExtra("member");
            if(m != null){
                // The item is created here if missing so the pick is kept until checkInput fills
                // in the rest.
                if(todoitem == null)
                    todoitem = new TodoItem();
                todoitem.setReceivedid(Long.parseLong(m.getId()));
                todoResponseTXT.setText(m.getName());
            }
        }
    }
}
