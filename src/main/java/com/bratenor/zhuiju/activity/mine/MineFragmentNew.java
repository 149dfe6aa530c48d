/*
 * Builds the "mine" tab as a grid of named entries, each paired with an action that opens a screen
 * or shows a toast. onCreate fills the shared items list; onActivityCreated binds the views, sets
 * up the title bar and attaches an adapter that reads that same list. A tapped entry's action runs
 * only after a device serial-number pull succeeds. For three names, the VIP state, the serial and
 * model strings and the stored activation status can route the tap to a toast or an activation
 * screen instead.
 */
package com.bratenor.zhuiju.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.activity.global.SnUtil;
import com.bratenor.zhuiju.activity.mine.bean.ItemBean;
import com.bratenor.zhuiju.activity.mine.internet.InternetStateActivity;
import com.bratenor.zhuiju.activity.mine.lab.LabActivity;
import com.bratenor.zhuiju.activity.mine.problems.ProblemsActivity;
import com.bratenor.zhuiju.activity.mine.share2.Share2Activity;
import com.bratenor.zhuiju.activity.mine.upgrade.AppUpgradeUtils;
import com.bratenor.zhuiju.activity.mine.upgrade.FirmwareUpgradeActivity;
import com.bratenor.zhuiju.activity.mine.upgrade.PullFirmwareInfoUtil;
import com.bratenor.zhuiju.activity.mine.wifi.WifiConfigActivityNew;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我
 *
 */
public class MineFragmentNew extends BaseFragment {
    public static final String TAG = MineFragmentNew.class.getSimpleName();


    /**
     * Maps each entry name to its icon drawable; the adapter looks names up here, so every name
     * placed in items needs a key or unboxing the missing Integer throws when the cell is drawn.
     */
    private static final HashMap<String, Integer> iconMap = new HashMap();//icon的映射表


    static {
        iconMap.put("Wifi", R.drawable.mine_wifi);
        iconMap.put("互联网", R.drawable.mine_internet);
        iconMap.put("存储", R.drawable.mine_store);
        iconMap.put("访客", R.drawable.mine_share);
        iconMap.put("神器升级", R.drawable.mine_firemare);
        iconMap.put("反馈", R.drawable.mine_feedback);
        iconMap.put("更多", R.drawable.mine_more);

        iconMap.put("备份", R.drawable.wxb_backup);
        iconMap.put("共享计划", R.drawable.wxb_sharing_project);
        iconMap.put("锁屏钥匙", R.drawable.wxb_key);
        iconMap.put("手机防丢", R.drawable.wxb_phone);
        iconMap.put("云盘", R.drawable.wxb_cloud);
        iconMap.put("翻墙代理", R.drawable.wxb_firewall);
        iconMap.put("用户", R.drawable.wxb_user);

        iconMap.put("4G", R.drawable.wxb_fg);
        iconMap.put("关机", R.drawable.mine_shotdown);
        iconMap.put("实验室", R.drawable.mine_lab);
        iconMap.put("常见问题", R.drawable.mine_problems);
        // The blank name gets a transparent selector, so the empty filler entry draws as an
        // invisible cell.
        iconMap.put("", R.drawable.selector_btn_fill_transparency);
    }

    private LinearLayout backTitleLayout;//左边布局
    private LinearLayout btn1Layout;//右边布局1
    private LinearLayout btn2Layout;//右边布局2
    private TextView titleText;//标题
    private ImageView backIcon;//返回图标
    private TextView actionText;//文本
    private ImageView btn1Icon;//设置图标
    private ImageView btn2Icon;//占位图标

    private GridView itemGridView;
    /**
     * Shared by onCreate, which fills it, the adapter, which draws it by position, and the click
     * listener, which reads it with the same position, so list order is grid order.
     */
    List<ItemBean> items = new ArrayList<ItemBean>();

    private static final String devInfoUrl = "/index.php/config/sys/sys_get_devinfo";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view gets no layout params from the container.
        View view = inflater.inflate(R.layout.fragment_wxb, null);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entries are built here rather than in onCreateView because onCreate runs first, so the
        // list is full before setupGridView attaches the adapter in onActivityCreated.
        ItemBean wifi = new ItemBean(0, "Wifi", new ItemBean.Work() {
            @Override
            public void doWork() {
                ActivityUtil.startActivity(getActivity(), new Intent(getActivity(), WifiConfigActivityNew.class));
            }
        });
        ItemBean internet = new ItemBean(0, "互联网", new ItemBean.Work() {
            @Override
            public void doWork() {

                ActivityUtil.startActivity(getActivity(), new Intent(getActivity(), InternetStateActivity.class));
            }
        });
        ItemBean storage = new ItemBean(0, "存储", new ItemBean.Work() {
            @Override
            public void doWork() {
                ActivityUtil.startActivity(getActivity(), new Intent(getActivity(), StorageActivityNew.class));
            }
        });
        ItemBean share = new ItemBean(0, "访客", new ItemBean.Work() {
            @Override
            public void doWork() {

                // The visitor screen needs two checks: the serial/VIP check in the click handler,
                // then this version check, which shows a long toast instead when it returns false.
                if (AppUpgradeUtils.isOsFuctionUseable("1.0.17")) {
                    Intent visitorIntent = new Intent(getActivity(), Share2Activity.class);
                    ActivityUtil.startActivity(getActivity(), visitorIntent);
                } else {
                    ToastUtil.showLongToastText("访客功能不可用，请进入神器升级升级固件 ");
                }
            }
        });
        ItemBean shenqi = new ItemBean(0, "神器升级", new ItemBean.Work() {
            @Override
            public void doWork() {
                //先去拉取固件信息
                if (MyDataCenter.getInstance().getFirmware() == null) {
                    // Firmware info is pulled only when MyDataCenter holds none; once it is
                    // cached, later taps skip the pull and open the upgrade screen at once.
                    PullFirmwareInfoUtil.PullFirmwareCallback callback = new PullFirmwareInfoUtil.PullFirmwareCallback() {
                        @Override
                        public void onSucces() {
                            launchFirmwareUpgrade();
                        }

                        @Override
                        public void onFail() {
                            ToastUtil.showLongToastText("获取固件信息失败,看看是否连接上了盒子 ");
                        }
                    };

                    PullFirmwareInfoUtil pullFirmwareInfoUtil = new PullFirmwareInfoUtil(getActivity(), callback);
                    pullFirmwareInfoUtil.pullFirmwareInfo();
                } else {
                    launchFirmwareUpgrade();
                }
            }

            private void launchFirmwareUpgrade() {
                Intent updateIntent = new Intent(getActivity(), FirmwareUpgradeActivity.class);
                ActivityUtil.startActivity(getActivity(), updateIntent);
            }
        });
        ItemBean shutdown = new ItemBean(0, "关机", new ItemBean.Work() {
            @Override
            public void doWork() {
                Intent shutdownIntent = new Intent(getActivity(), ShutdownActivity.class);
                ActivityUtil.startActivity(getActivity(), shutdownIntent);
            }
        });
        // Same pattern as the visitor entry, but checked against "1.0.18" and opening LabActivity.
        ItemBean lab = new ItemBean(0, "实验室", new ItemBean.Work() {
            @Override
            public void doWork() {
                //检查固件版本

                if (AppUpgradeUtils.isOsFuctionUseable("1.0.18")) {

                    Intent intent = new Intent(getActivity(), LabActivity.class);
                    ActivityUtil.startActivity(getActivity(), intent);

                } else {
                    ToastUtil.showLongToastText("实验室不可用，请进入神器升级升级固件");
                }
            }
        });

        ItemBean problem = new ItemBean(0, "常见问题", new ItemBean.Work() {
            @Override
            public void doWork() {
                Intent intent = new Intent(getActivity(), ProblemsActivity.class);
                ActivityUtil.startActivity(getActivity(), intent);

            }
        });

        // Insertion order fixes the grid layout: Wifi, Internet, Storage, Visitor, Upgrade,
        // Shutdown, Problems, Lab, then the blank filler at index 8.
        items.add(wifi);
        items.add(internet);
        items.add(storage);
        items.add(share);
        items.add(shenqi);
        items.add(shutdown);
        items.add(problem);
        items.add(lab);

        // The filler's work does nothing, and the click handler returns before the serial pull
        // because its name is empty.
        ItemBean empty = new ItemBean(0, "", new ItemBean.Work() {
            @Override
            public void doWork() {

            }
        });
        items.add(empty);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: setupActionBar and setupGridView dereference the fields that
        // bindViews assigns, so calling them first would throw on null views.
        ViewUtils.inject(this, getView());
        bindViews(getView());
        setupActionBar();
        setupGridView();
    }


    private void bindViews(View view) {
        backTitleLayout = (LinearLayout) view.findViewById(R.id.action_back_title_ll);

        btn1Layout = (LinearLayout) view.findViewById(R.id.action_btn1_ll);
        btn2Layout = (LinearLayout) view.findViewById(R.id.action_btn2_ll);

        titleText = (TextView) view.findViewById(R.id.action_title_tv);

        backIcon = (ImageView) view.findViewById(R.id.action_back_iv);

        actionText = (TextView) view.findViewById(R.id.action_text_tv);

        btn1Icon = (ImageView) view.findViewById(R.id.action_btn1_iv);


        btn2Icon = (ImageView) view.findViewById(R.id.action_btn2_iv);

        itemGridView = (GridView) view.findViewById(R.id.item_gv);
    }


    private void setupActionBar() {
        // The left back icon and the second right button are hidden, leaving the title and one
        // right button.
        backIcon.setVisibility(View.GONE);
        btn2Layout.setVisibility(View.GONE);

        titleText.setText(getResources().getString(R.string.action_mine));

        btn1Icon.setImageResource(R.drawable.setdiscovery);
        // The whole first-button layout is the tap target, not only its icon, and it opens the
        // settings screen with the fragment's own startActivity rather than ActivityUtil.
        btn1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineFragmentNew.this.startActivity(new Intent(getActivity(), SettingActivityNew.class));
            }
        });
    }

    private void setupGridView() {

        ItemAdapter itemAdapter = new ItemAdapter(getActivity());
        itemGridView.setAdapter(itemAdapter);

        itemGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //get sn code

                final ItemBean itemBean = items.get(position);
                // A blank-named cell ends the tap here, before any serial pull or toast.
                if ("".equals(itemBean.getName())) {
                    return;
                }
                // Every click first pulls the device serial number, and the item's work runs only
                // inside onSucces; if the pull fails the click only says so.
                SnUtil snUtil = new SnUtil(new SnUtil.SnPullCallback() {
                    @Override
                    public void onFail() {
                        ToastUtil.showLongToastText("获取设备信息失败,看看是否连接上了盒子 ");
                    }

                    @Override
                    public void onSucces(String sn, String model) {
                        // Only these three names are gated; every other name falls to default and
                        // runs its work as soon as the serial pull succeeds.
                        switch (itemBean.getName()) {
                            case "存储":
                            case "共享计划":
                            case "访客":
                                // The work runs if any one condition holds: VIP state is set, or
                                // the lowercased serial lacks the support-model string, or the
                                // lowercased model lacks it. Example: VIP false with serial and
                                // model both containing it makes all three false, so the else
                                // branch runs.
                                if (LocalDataUtil.getVipState(getActivity()) ||
                                        !sn.toLowerCase().contains(Constant.HARDWARE_SUPPORT_MODEL.toLowerCase())||
                                        !model.toLowerCase().contains(Constant.HARDWARE_SUPPORT_MODEL.toLowerCase())
                                        ) {
                                    itemBean.getWork().doWork();
                                } else {

                                    // In the gated case, a stored status equal to HARDWARE_ACTIVED
                                    // only brings a toast; any other status opens ActiveActivity.
                                    int activeStatus = LocalDataUtil.getActiveStatus(getActivity());
                                    if (activeStatus == Constant.HARDWARE_ACTIVED) {
                                        ToastUtil.showLongToastText("该功能需要在内网使用");
                                    } else {
                                        Intent activeIntent = new Intent(getActivity(), ActiveActivity.class);
                                        ActivityUtil.startActivity(getActivity(), activeIntent);
                                    }
                                }
                                break;
                            default:
                                itemBean.getWork().doWork();
                        }
                    }
                }, getActivity());
                // The pull's result arrives through the callback above; nothing after this call
                // depends on it.
                snUtil.pullDeviceSN();
            }
        });
    }


    /**
     * Builds the same nine entries as onCreate, in the same order, and appends them to items
     * without clearing it first.
     */
    private void populateItems() {
        ItemBean wifi = new ItemBean(0, "Wifi", new ItemBean.Work() {
            @Override
            public void doWork() {
                ActivityUtil.startActivity(getActivity(), new Intent(getActivity(), WifiConfigActivityNew.class));
            }
        });
        ItemBean internet = new ItemBean(0, "互联网", new ItemBean.Work() {
            @Override
            public void doWork() {

                ActivityUtil.startActivity(getActivity(), new Intent(getActivity(), InternetStateActivity.class));
            }
        });
        ItemBean storage = new ItemBean(0, "存储", new ItemBean.Work() {
            @Override
            public void doWork() {
                ActivityUtil.startActivity(getActivity(), new Intent(getActivity(), StorageActivityNew.class));
            }
        });
        ItemBean share = new ItemBean(0, "访客", new ItemBean.Work() {
            @Override
            public void doWork() {

                if (AppUpgradeUtils.isOsFuctionUseable("1.0.17")) {
                    Intent visitorIntent = new Intent(getActivity(), Share2Activity.class);
                    ActivityUtil.startActivity(getActivity(), visitorIntent);
                } else {
                    ToastUtil.showLongToastText("访客功能不可用，请进入神器升级升级固件 ");
                }
            }
        });
        ItemBean shenqi = new ItemBean(0, "神器升级", new ItemBean.Work() {
            @Override
            public void doWork() {
                //先去拉取固件信息
                if (MyDataCenter.getInstance().getFirmware() == null) {
                    PullFirmwareInfoUtil.PullFirmwareCallback callback = new PullFirmwareInfoUtil.PullFirmwareCallback() {
                        @Override
                        public void onSucces() {
                            launchFirmwareUpgrade();
                        }

                        @Override
                        public void onFail() {
                            ToastUtil.showLongToastText("获取固件信息失败,看看是否连接上了盒子 ");
                        }
                    };

                    PullFirmwareInfoUtil pullFirmwareInfoUtil = new PullFirmwareInfoUtil(getActivity(), callback);
                    pullFirmwareInfoUtil.pullFirmwareInfo();
                } else {
                    launchFirmwareUpgrade();
                }
            }

            private void launchFirmwareUpgrade() {
                Intent updateIntent = new Intent(getActivity(), FirmwareUpgradeActivity.class);
                ActivityUtil.startActivity(getActivity(), updateIntent);
            }
        });
        ItemBean shutdown = new ItemBean(0, "关机", new ItemBean.Work() {
            @Override
            public void doWork() {
                Intent shutdownIntent = new Intent(getActivity(), ShutdownActivity.class);
                ActivityUtil.startActivity(getActivity(), shutdownIntent);
            }
        });
        ItemBean lab = new ItemBean(0, "实验室", new ItemBean.Work() {
            @Override
            public void doWork() {
                //检查固件版本

                if (AppUpgradeUtils.isOsFuctionUseable("1.0.18")) {

                    Intent intent = new Intent(getActivity(), LabActivity.class);
                    ActivityUtil.startActivity(getActivity(), intent);

                } else {
                    ToastUtil.showLongToastText("实验室不可用，请进入神器升级升级固件");
                }
            }
        });

        ItemBean problem = new ItemBean(0, "常见问题", new ItemBean.Work() {
            @Override
            public void doWork() {
                Intent intent = new Intent(getActivity(), ProblemsActivity.class);
                ActivityUtil.startActivity(getActivity(), intent);

            }
        });

        items.add(wifi);
        items.add(internet);
        items.add(storage);
        items.add(share);
        items.add(shenqi);
        items.add(shutdown);
        items.add(problem);
        items.add(lab);

        ItemBean empty = new ItemBean(0, "", new ItemBean.Work() {
            @Override
            public void doWork() {

            }
        });
        items.add(empty);


    }

    /**
     * Reads the fragment's items list directly, so the count and each cell follow that list; the
     * context is used only to inflate cell layouts.
     */
    final class ItemAdapter extends BaseAdapter {
        private Context context;

        public ItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, so the id handed to the click listener carries
            // nothing beyond the index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemBean item = items.get(position);
            // Recycled cells are reused as they are; each field below is set again on every call,
            // so no stale icon or text remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_item_new, null);
            }
            ImageView icon = ViewHolder.get(convertView, R.id.icon_iv);
            ImageView tipIv = ViewHolder.get(convertView, R.id.tip_iv);
            TextView name = ViewHolder.get(convertView, R.id.name_tv);

            String serviceName = item.getName();
            // Throws if serviceName has no key in iconMap, since the null Integer cannot unbox to
            // an int resource id.
            icon.setImageResource(iconMap.get(serviceName));
            name.setText(serviceName);
            // The badge appears only on the upgrade cell, and only while
            // MyDataCenter.firmwareShouldUpgrade is true; the else branch must hide it because a
            // recycled cell may have shown it before.
            if ("神器升级".equals(serviceName) && MyDataCenter.firmwareShouldUpgrade) {
                tipIv.setVisibility(View.VISIBLE);
            } else {
                tipIv.setVisibility(View.GONE);
            }

            return convertView;
        }
    }


}
