/*
 * Builds a centered dialog with two wheels, one for picking a province and one for picking a city
 * in it. The wheels start on a given province and city when those match the built-in data. The
 * constructor does all the work: it inflates the layout, sizes and styles the window, builds a
 * fresh province-to-cities map, fills the province wheel with the map's keys and fills the city
 * wheel with the starting province's list. The wheels, the province list and the map are then
 * handed to CityWheelListener and ConfirmSelectionListener, and the cancel button gets a
 * DialogOkListener. Callers construct the object, then call show, and dismiss closes it again.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.wheel.ArrayWheelAdapter;
import com.obvetro.socialgram.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps only the dialog as state. The wheels, lists and listeners are locals of the constructor
 * and stay reachable only through the dialog's view tree and the listener objects attached to it.
 */
public class HometownPickerDialog {
    /**
     * 对话框
     */
    private Dialog dialog;

    /**
     * 回调接口
     */
    public interface OnHometownSelectedListener {
        /**
         * Takes a province and a city as plain strings. This class never calls it itself: it hands
         * it to ConfirmSelectionListener, so when it fires and with which values is decided there.
         */
        void onSelected(String province, String city);
    }

    /**
     * 家乡选择器
     *
     * @param context
     * @param province 默认省份
     * @param city     默认城市
     */
    public HometownPickerDialog(Context context, String province,
                                String city, final OnHometownSelectedListener listener) {
        // 是否高分辨率
        boolean highDpi = DisplayUtils.isHighDpi();

        // The dialog is built once per picker object and kept in the field, so show and dismiss
        // act on this same instance; R.style.CustomDatePicker supplies its theme.
        dialog = new Dialog(context, R.style.CustomDatePicker);
        // Together with setCancelable below, touching outside or pressing back closes the dialog
        // without going through either button; this class sets no cancel listener, so the caller's
        // listener hears nothing from this class in that case.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Inflated with a null parent, so the layout root's own layout_* params are dropped; the
        // width set on the window below is what sizes the dialog.
        View view = View.inflate(context, R.layout.dialog_pickhometown, null);
        // Must run before any dialogWindow.findViewById call, because the window searches its
        // decor view, which only holds this layout after this line.
        dialog.setContentView(view);
        // The Dialog constructor creates the window, so getWindow is not null here and the calls
        // below do not check it.
        Window dialogWindow = dialog.getWindow();
        // 设置动画
        dialogWindow.setWindowAnimations(R.style.DialogWindowAnim);
        // 锁屏时显示
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // 居中
        dialogWindow.getAttributes().gravity = Gravity.CENTER;
        // 宽度为260dp
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // getAttributes returns the window's own attribute object, so the gravity set just above
        // and this width sit on the same object, and setAttributes on the next line applies both.
        // The width is 260 dp passed through DisplayUtils.dpToPx.
        lp.width = DisplayUtils.dpToPx(260.0f);
        dialogWindow.setAttributes(lp);
        // 背景
        LinearLayout ll_parent = (LinearLayout) dialogWindow.findViewById(R.id.ll_parent);
        // The root LinearLayout gets an opaque white rounded rectangle with a 10 dp radius, drawn
        // in code rather than taken from a drawable resource.
        VersionCompat.setViewBackground(ll_parent, ImageUtils.createRoundRectDrawable(0xFFFFFFFF, DisplayUtils.dpToPx(10)));

        // 省城市数据
        Map<String, List<String>> provinceCityMap = getProvinceCityMap();
        // The provinces come from the key set of a HashMap, so the wheel lists them in hash order,
        // not in the order getProvinceCityMap adds them. The first wheel entry, which is also the
        // fallback selection, depends on that order.
        Set<String> provinceSet = provinceCityMap.keySet();
        // Arrays.asList wraps the array in a fixed-size list: indexOf and get work, but add or
        // remove would throw UnsupportedOperationException. Copying through toArray fixes the key
        // order at this point.
        List<String> provinceList = Arrays.asList(provinceSet.toArray(new String[provinceSet.size()]));

        // 设置文字颜色
        int padColor = ColorUtils.getProbeLineColor();

        // 省份
        WheelView provinceWheelView = (WheelView) view.findViewById(R.id.wv_province);
        // The adapter shows provinceList as is, and the two listeners receive this same list
        // object, so wheel position i and provinceList.get(i) refer to the same province.
        provinceWheelView.setAdapter(new ArrayWheelAdapter(provinceList));
        provinceWheelView.setCyclic(false);// 不可循环滚动
        provinceWheelView.setLabel("");// 添加文字
        int provinceIndex = 0;
        // A null or empty province keeps index 0. Otherwise indexOf gives the position or -1. For
        // example, a province that is not a map key gives -1, which is clamped to 0, so the wheel
        // falls back to whichever key comes first in hash order rather than failing.
        if (!TextUtils.isEmpty(province)) {
            provinceIndex = provinceList.indexOf(province);
            if (provinceIndex < 0) provinceIndex = 0;
        }
        provinceWheelView.setCurrentItem(provinceIndex);// 初始化时显示的数据
        provinceWheelView.setValueTextColor(padColor);// 设置文字颜色
        // 城市
        WheelView cityWheelView = (WheelView) view.findViewById(R.id.wv_city);
        // provinceIndex is always in range and names a real key, so this lookup never returns
        // null. Every map value holds at least one city, so index 0 always exists in cityList.
        List<String> cityList = provinceCityMap.get(provinceList.get(provinceIndex));
        cityWheelView.setAdapter(new ArrayWheelAdapter(cityList));
        cityWheelView.setCyclic(false);
        cityWheelView.setLabel("");
        int cityIndex = 0;
        // The city is searched only in the starting province's list. For example, province "福建"
        // with city "青岛" finds no match, so cityIndex becomes 0 and the wheel shows "福州", the
        // first entry of that list. If the province itself fell back, the same clamping runs
        // against the fallback province's list.
        if (!TextUtils.isEmpty(city)) {
            cityIndex = cityList.indexOf(city);
            if (cityIndex < 0) cityIndex = 0;
        }
        cityWheelView.setCurrentItem(cityIndex);// 初始化时显示的数据
        cityWheelView.setValueTextColor(padColor);// 设置文字颜色
        // Registered only after both wheels have their starting items, so the setCurrentItem calls
        // above cannot trigger it. It receives this picker, the province list, the map and the
        // city wheel.
        provinceWheelView.addChangingListener(new CityWheelListener(this, provinceList, provinceCityMap, cityWheelView));

        // 取消
        TextView cancelButton = (TextView) dialogWindow.findViewById(R.id.tv_cancel);
        // One 10 dp radius, converted once, serves the rounded backgrounds of both buttons.
        int radius = DisplayUtils.dpToPx(10);
        // The cancel button's normal color is an opaque gray given as ARGB. Its pressed color is
        // the same value passed through ColorUtils.withAlpha with 0.5f.
        int normalBackColor = 0xFFAFAFAF;
        int alphaBackColor = ColorUtils.withAlpha(normalBackColor, 0.5f);
        // Eight equal values, so every corner gets the same rounding however the values pair up
        // per corner. The same array is passed to both button drawables.
        float[] radiusFloats = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        VersionCompat.setViewBackground(cancelButton,
                ImageUtils.createRoundRectStateDrawable(normalBackColor, alphaBackColor, radiusFloats, android.R.attr.state_pressed));
        // The cancel button gets a DialogOkListener holding only this picker; the caller's
        // listener is not passed to it.
        cancelButton.setOnClickListener(new DialogOkListener(this));
        // 确定
        TextView okButton = (TextView) dialogWindow.findViewById(R.id.tv_ok);
        // The OK button reuses the two color variables: its normal color is
        // ColorUtils.getProbeLineColor, the same color the wheel text got above, and its pressed
        // color is that color at half alpha.
        normalBackColor = ColorUtils.getProbeLineColor();
        alphaBackColor = ColorUtils.withAlpha(normalBackColor, 0.5f);
        VersionCompat.setViewBackground(okButton,
                ImageUtils.createRoundRectStateDrawable(normalBackColor, alphaBackColor, radiusFloats, android.R.attr.state_pressed));
        // 设置事件
        okButton.setOnClickListener(new ConfirmSelectionListener(this, listener,
                provinceList, provinceWheelView, provinceCityMap, cityWheelView));

        // 设置默认的大小
        cancelButton.setTextSize(highDpi ? 14 : 16);
        // Button text is 14 when DisplayUtils.isHighDpi is true and 16 otherwise; setTextSize with
        // a bare float reads the value as sp.
        okButton.setTextSize(highDpi ? 14 : 16);
        // The wheels are sized by writing their public textSize field directly, in pixels
        // converted from 13.5 dp on high dpi and 15.5 dp otherwise. This runs after the adapters
        // and starting items are set.
        provinceWheelView.textSize = DisplayUtils.dpToPx(highDpi ? 13.5f : 15.5f);
        cityWheelView.textSize = DisplayUtils.dpToPx(highDpi ? 13.5f : 15.5f);
    }

    /**
     * Builds a new HashMap on each call from fixed literals, with one mutable ArrayList of city
     * names per province key. City order is kept as added because each value is an ArrayList, and
     * that is the order the city wheel shows. Province order is not kept, since HashMap iteration
     * ignores insertion order.
     */
    private Map<String, List<String>> getProvinceCityMap() {
        Map<String, List<String>> provinceCityMap = new HashMap<>();
        // 福建
        List<String> fjCityList = new ArrayList<>();
        // The first city added to each list is the one the city wheel falls back to when the given
        // city is not found in that list.
        fjCityList.add("福州");
        fjCityList.add("龙岩");
        fjCityList.add("南平");
        fjCityList.add("宁德");
        fjCityList.add("莆田");
        fjCityList.add("泉州");
        fjCityList.add("三明");
        fjCityList.add("厦门");
        fjCityList.add("永安");
        fjCityList.add("漳州");
        // Each put uses a new key, and no key is put twice, so no province's list is ever replaced
        // by a later one.
        provinceCityMap.put("福建", fjCityList);
        // 山东
        List<String> sdCityList = new ArrayList<>();
        sdCityList.add("济南");
        sdCityList.add("滨州");
        sdCityList.add("德州");
        sdCityList.add("东营");
        sdCityList.add("肥城");
        sdCityList.add("海阳");
        sdCityList.add("菏泽");
        sdCityList.add("济宁");
        sdCityList.add("莱芜");
        sdCityList.add("莱阳");
        sdCityList.add("聊城");
        sdCityList.add("临沂");
        sdCityList.add("平度");
        sdCityList.add("青岛");
        sdCityList.add("青州");
        sdCityList.add("日照");
        sdCityList.add("泰安");
        sdCityList.add("威海");
        sdCityList.add("潍坊");
        sdCityList.add("烟台");
        sdCityList.add("枣庄");
        sdCityList.add("章丘");
        sdCityList.add("淄博");
        provinceCityMap.put("山东", sdCityList);
        // 四川
        List<String> scCityList = new ArrayList<>();
        scCityList.add("成都");
        scCityList.add("阿坝");
        scCityList.add("巴中");
        scCityList.add("崇州");
        scCityList.add("达州");
        scCityList.add("大邑");
        scCityList.add("德阳");
        scCityList.add("都江堰");
        scCityList.add("峨眉山");
        scCityList.add("甘孜");
        scCityList.add("广安");
        scCityList.add("广元");
        scCityList.add("江油");
        scCityList.add("金堂");
        scCityList.add("乐山");
        scCityList.add("泸州");
        scCityList.add("眉山");
        scCityList.add("绵阳");
        scCityList.add("内江");
        scCityList.add("南充");
        scCityList.add("攀枝花");
        scCityList.add("遂宁");
        scCityList.add("西昌");
        scCityList.add("雅安");
        scCityList.add("宜宾");
        scCityList.add("资阳");
        scCityList.add("自贡");
        provinceCityMap.put("四川", scCityList);
        // 云南
        List<String> ynCityList = new ArrayList<>();
        ynCityList.add("昆明");
        ynCityList.add("保山");
        ynCityList.add("楚雄");
        ynCityList.add("大理");
        ynCityList.add("德宏");
        ynCityList.add("迪庆");
        ynCityList.add("个旧");
        ynCityList.add("丽江");
        ynCityList.add("临沧");
        ynCityList.add("怒江");
        ynCityList.add("曲靖");
        ynCityList.add("思茅");
        ynCityList.add("文山");
        ynCityList.add("西双版纳");
        ynCityList.add("玉溪");
        ynCityList.add("昭通");
        provinceCityMap.put("云南", ynCityList);
        // 北京
        List<String> bjCityList = new ArrayList<>();
        // These entries carry 区 or 县 suffixes, so a city string passed to the constructor must
        // include the suffix for indexOf to match it.
        bjCityList.add("东城区");
        bjCityList.add("西城区");
        bjCityList.add("崇文区");
        bjCityList.add("宣武区");
        bjCityList.add("海淀区");
        bjCityList.add("朝阳区");
        bjCityList.add("丰台区");
        bjCityList.add("石景山区");
        bjCityList.add("通州区");
        bjCityList.add("顺义区");
        bjCityList.add("房山区");
        bjCityList.add("大兴区");
        bjCityList.add("昌平区");
        bjCityList.add("怀柔区");
        bjCityList.add("平谷区");
        bjCityList.add("门头沟区");
        bjCityList.add("密云县");
        bjCityList.add("延庆县");
        provinceCityMap.put("北京", bjCityList);
        // 河北
        List<String> hbCityList = new ArrayList<>();
        hbCityList.add("石家庄");
        hbCityList.add("保定");
        hbCityList.add("泊头");
        hbCityList.add("沧州");
        hbCityList.add("承德");
        hbCityList.add("邯郸");
        hbCityList.add("河间");
        hbCityList.add("衡水");
        hbCityList.add("廊坊");
        hbCityList.add("秦皇岛");
        hbCityList.add("任丘");
        hbCityList.add("唐山");
        hbCityList.add("邢台");
        hbCityList.add("张家口");
        provinceCityMap.put("河北", hbCityList);
        // 江苏
        List<String> jsCityList = new ArrayList<>();
        jsCityList.add("南京");
        jsCityList.add("常州");
        jsCityList.add("高邮");
        jsCityList.add("淮安");
        jsCityList.add("连云港");
        jsCityList.add("南通");
        jsCityList.add("苏州");
        jsCityList.add("宿迁");
        jsCityList.add("太仓");
        jsCityList.add("泰州");
        jsCityList.add("无锡");
        jsCityList.add("新沂");
        jsCityList.add("徐州");
        jsCityList.add("盐城");
        jsCityList.add("扬州");
        jsCityList.add("镇江");
        provinceCityMap.put("江苏", jsCityList);
        // 台湾
        List<String> twCityList = new ArrayList<>();
        twCityList.add("台北");
        twCityList.add("高雄");
        twCityList.add("台南");
        twCityList.add("台中");
        provinceCityMap.put("台湾", twCityList);
        // 辽宁
        List<String> lnCityList = new ArrayList<>();
        lnCityList.add("沈阳");
        lnCityList.add("鞍山");
        lnCityList.add("本溪");
        // "朝阳" here and "朝阳区" under 北京 are different strings. Since lookups run per province,
        // names repeated across provinces never collide.
        lnCityList.add("朝阳");
        lnCityList.add("大连");
        lnCityList.add("丹东");
        lnCityList.add("抚顺");
        lnCityList.add("阜新");
        lnCityList.add("葫芦岛");
        lnCityList.add("锦州");
        lnCityList.add("辽阳");
        lnCityList.add("盘锦");
        lnCityList.add("铁岭");
        lnCityList.add("营口");
        provinceCityMap.put("辽宁", lnCityList);
        // 吉林
        List<String> jlCityList = new ArrayList<>();
        jlCityList.add("长春");
        jlCityList.add("白城");
        jlCityList.add("白山");
        jlCityList.add("珲春");
        // A list may contain its own province's name as a city, as "吉林" does here; indexOf only
        // ever sees this list, so that causes no clash with the key.
        jlCityList.add("吉林");
        jlCityList.add("辽源");
        jlCityList.add("龙井");
        jlCityList.add("舒兰");
        jlCityList.add("四平");
        jlCityList.add("松原");
        jlCityList.add("通化");
        jlCityList.add("延边");
        provinceCityMap.put("吉林", jlCityList);
        // 内蒙古
        List<String> nmgCityList = new ArrayList<>();
        nmgCityList.add("呼和浩特");
        nmgCityList.add("阿拉善盟");
        nmgCityList.add("巴彦淖尔盟");
        nmgCityList.add("包头");
        nmgCityList.add("赤峰");
        nmgCityList.add("鄂尔多斯");
        nmgCityList.add("呼伦贝尔");
        nmgCityList.add("通辽");
        nmgCityList.add("乌海");
        nmgCityList.add("乌兰察布盟");
        nmgCityList.add("锡林郭勒盟");
        nmgCityList.add("兴安盟");
        provinceCityMap.put("内蒙古", nmgCityList);
        // 浙江
        List<String> zjCityList = new ArrayList<>();
        zjCityList.add("杭州");
        zjCityList.add("北仑");
        zjCityList.add("慈溪");
        zjCityList.add("奉化");
        zjCityList.add("湖州");
        zjCityList.add("嘉兴");
        zjCityList.add("金华");
        zjCityList.add("丽水");
        zjCityList.add("临海");
        zjCityList.add("宁波");
        zjCityList.add("宁海");
        zjCityList.add("衢州");
        zjCityList.add("三门");
        zjCityList.add("绍兴");
        zjCityList.add("台州");
        zjCityList.add("天台");
        zjCityList.add("温岭");
        zjCityList.add("温州");
        zjCityList.add("仙居");
        zjCityList.add("象山");
        zjCityList.add("义乌");
        zjCityList.add("余姚");
        zjCityList.add("舟山");
        provinceCityMap.put("浙江", zjCityList);
        // 西藏
        List<String> xzCityList = new ArrayList<>();
        xzCityList.add("拉萨");
        xzCityList.add("阿里");
        xzCityList.add("昌都");
        xzCityList.add("林芝");
        xzCityList.add("那曲");
        xzCityList.add("日喀则");
        xzCityList.add("山南");
        provinceCityMap.put("西藏", xzCityList);
        // 青海
        List<String> qhCityList = new ArrayList<>();
        qhCityList.add("西宁");
        qhCityList.add("果洛");
        qhCityList.add("海北");
        qhCityList.add("海东");
        // "海南" is a city here and also a province key further down; city lookup uses only the
        // selected province's list, so the two do not interfere.
        qhCityList.add("海南");
        qhCityList.add("海西");
        qhCityList.add("黄南");
        qhCityList.add("玉树");
        provinceCityMap.put("青海", qhCityList);
        // 澳门
        List<String> amCityList = new ArrayList<>();
        // Single-entry lists, as here and for 重庆, 天津, 上海 and 香港, leave the city wheel with one
        // item that repeats the province name.
        amCityList.add("澳门");
        provinceCityMap.put("澳门", amCityList);
        // 湖北
        List<String> hubCityList = new ArrayList<>();
        hubCityList.add("武汉");
        hubCityList.add("鄂州");
        hubCityList.add("恩施");
        hubCityList.add("黄冈");
        hubCityList.add("黄石");
        hubCityList.add("荆门");
        hubCityList.add("荆州");
        hubCityList.add("潜江");
        hubCityList.add("十堰");
        hubCityList.add("随州");
        hubCityList.add("天门");
        hubCityList.add("仙桃");
        hubCityList.add("咸宁");
        hubCityList.add("襄阳");
        hubCityList.add("孝感");
        hubCityList.add("宜昌");
        provinceCityMap.put("湖北", hubCityList);
        // 黑龙江
        List<String> hljCityList = new ArrayList<>();
        hljCityList.add("哈尔滨");
        hljCityList.add("大庆");
        hljCityList.add("大兴安岭");
        hljCityList.add("鹤岗");
        hljCityList.add("黑河");
        hljCityList.add("虎林");
        hljCityList.add("鸡西");
        hljCityList.add("佳木斯");
        hljCityList.add("密山");
        hljCityList.add("牡丹江");
        hljCityList.add("宁安");
        hljCityList.add("七台河");
        hljCityList.add("齐齐哈尔");
        hljCityList.add("双鸭山");
        hljCityList.add("绥化");
        hljCityList.add("五常");
        hljCityList.add("伊春");
        provinceCityMap.put("黑龙江", hljCityList);
        // 广西
        List<String> gxCityList = new ArrayList<>();
        gxCityList.add("南宁");
        gxCityList.add("百色");
        gxCityList.add("北海");
        gxCityList.add("北流");
        gxCityList.add("崇左");
        gxCityList.add("防城港");
        gxCityList.add("贵港");
        gxCityList.add("桂林");
        gxCityList.add("桂平");
        gxCityList.add("河池");
        gxCityList.add("贺州");
        gxCityList.add("来宾");
        gxCityList.add("柳州");
        gxCityList.add("钦州");
        gxCityList.add("梧州");
        gxCityList.add("宜州");
        gxCityList.add("玉林");
        provinceCityMap.put("广西", gxCityList);
        // 河南
        List<String> henCityList = new ArrayList<>();
        henCityList.add("郑州");
        henCityList.add("安阳");
        henCityList.add("鹤壁");
        henCityList.add("济源");
        henCityList.add("焦作");
        henCityList.add("开封");
        henCityList.add("洛阳");
        henCityList.add("漯河");
        henCityList.add("南阳");
        henCityList.add("平顶山");
        henCityList.add("濮阳");
        henCityList.add("三门峡");
        henCityList.add("商丘");
        henCityList.add("新乡");
        henCityList.add("信阳");
        henCityList.add("许昌");
        henCityList.add("周口");
        henCityList.add("驻马店");
        provinceCityMap.put("河南", henCityList);
        // 山西
        List<String> sxCityList = new ArrayList<>();
        sxCityList.add("太原");
        sxCityList.add("长治");
        sxCityList.add("大同");
        sxCityList.add("晋城");
        sxCityList.add("晋中");
        sxCityList.add("临汾");
        sxCityList.add("吕梁");
        sxCityList.add("朔州");
        sxCityList.add("忻州");
        sxCityList.add("阳泉");
        sxCityList.add("运城");
        provinceCityMap.put("山西", sxCityList);
        // 重庆
        List<String> cqCityList = new ArrayList<>();
        cqCityList.add("重庆");
        provinceCityMap.put("重庆", cqCityList);
        // 江西
        List<String> jiangxiCityList = new ArrayList<>();
        jiangxiCityList.add("南昌");
        jiangxiCityList.add("抚州");
        jiangxiCityList.add("赣州");
        jiangxiCityList.add("吉安");
        jiangxiCityList.add("景德镇");
        jiangxiCityList.add("九江");
        jiangxiCityList.add("萍乡");
        jiangxiCityList.add("上饶");
        jiangxiCityList.add("新余");
        jiangxiCityList.add("宜春");
        jiangxiCityList.add("鹰潭");
        provinceCityMap.put("江西", jiangxiCityList);
        // 天津
        List<String> tjCityList = new ArrayList<>();
        tjCityList.add("天津");
        provinceCityMap.put("天津", tjCityList);
        // 宁夏
        List<String> nxCityList = new ArrayList<>();
        nxCityList.add("银川");
        nxCityList.add("固原");
        nxCityList.add("石嘴山");
        nxCityList.add("吴忠");
        nxCityList.add("中卫");
        provinceCityMap.put("宁夏", nxCityList);
        // 陕西
        List<String> sxxCityList = new ArrayList<>();
        sxxCityList.add("西安");
        sxxCityList.add("安康");
        sxxCityList.add("宝鸡");
        sxxCityList.add("汉中");
        sxxCityList.add("商洛");
        sxxCityList.add("铜川");
        sxxCityList.add("渭南");
        sxxCityList.add("咸阳");
        sxxCityList.add("兴平");
        sxxCityList.add("延安");
        sxxCityList.add("榆林");
        provinceCityMap.put("陕西", sxxCityList);
        // 上海
        List<String> shCityList = new ArrayList<>();
        shCityList.add("上海");
        provinceCityMap.put("上海", shCityList);
        // 香港
        List<String> hkCityList = new ArrayList<>();
        hkCityList.add("香港");
        provinceCityMap.put("香港", hkCityList);
        // 广东
        List<String> guangdongCityList = new ArrayList<>();
        guangdongCityList.add("广州");
        guangdongCityList.add("潮州");
        guangdongCityList.add("从化");
        guangdongCityList.add("东莞");
        guangdongCityList.add("佛山");
        guangdongCityList.add("河源");
        guangdongCityList.add("鹤山");
        guangdongCityList.add("化州");
        guangdongCityList.add("惠州");
        guangdongCityList.add("江门");
        guangdongCityList.add("揭阳");
        guangdongCityList.add("茂名");
        guangdongCityList.add("梅州");
        guangdongCityList.add("清远");
        guangdongCityList.add("汕头");
        guangdongCityList.add("汕尾");
        guangdongCityList.add("韶关");
        guangdongCityList.add("深圳");
        guangdongCityList.add("阳江");
        guangdongCityList.add("云浮");
        guangdongCityList.add("湛江");
        guangdongCityList.add("肇庆");
        guangdongCityList.add("中山");
        guangdongCityList.add("珠海");
        provinceCityMap.put("广东", guangdongCityList);
        // 甘肃
        List<String> gsCityList = new ArrayList<>();
        gsCityList.add("兰州");
        gsCityList.add("白银");
        gsCityList.add("定西");
        gsCityList.add("甘南");
        gsCityList.add("嘉峪关");
        gsCityList.add("酒泉");
        gsCityList.add("临夏");
        gsCityList.add("陇南");
        gsCityList.add("平凉");
        gsCityList.add("庆阳");
        gsCityList.add("天水");
        gsCityList.add("武威");
        gsCityList.add("张掖");
        provinceCityMap.put("甘肃", gsCityList);
        // 贵州
        List<String> gzCityList = new ArrayList<>();
        gzCityList.add("贵阳");
        gzCityList.add("安顺");
        gzCityList.add("毕节");
        gzCityList.add("都匀");
        gzCityList.add("凯里");
        gzCityList.add("六盘水");
        gzCityList.add("铜仁");
        gzCityList.add("兴义");
        gzCityList.add("遵义");
        provinceCityMap.put("贵州", gzCityList);
        // 新疆
        List<String> xjCityList = new ArrayList<>();
        xjCityList.add("乌鲁木齐");
        xjCityList.add("阿克苏");
        xjCityList.add("阿拉尔");
        xjCityList.add("阿图什");
        xjCityList.add("博乐");
        xjCityList.add("昌吉");
        xjCityList.add("哈密");
        xjCityList.add("和田");
        xjCityList.add("喀什");
        xjCityList.add("克拉玛依");
        xjCityList.add("库尔勒");
        xjCityList.add("石河子");
        xjCityList.add("图木舒克");
        xjCityList.add("吐鲁番");
        xjCityList.add("五家渠");
        xjCityList.add("伊宁");
        provinceCityMap.put("新疆", xjCityList);
        // 湖南
        List<String> hunCityList = new ArrayList<>();
        hunCityList.add("长沙");
        hunCityList.add("常德");
        hunCityList.add("郴州");
        hunCityList.add("衡阳");
        hunCityList.add("怀化");
        hunCityList.add("吉首");
        hunCityList.add("耒阳");
        hunCityList.add("冷水江");
        hunCityList.add("娄底");
        hunCityList.add("韶山");
        hunCityList.add("邵阳");
        hunCityList.add("湘潭");
        hunCityList.add("湘乡");
        hunCityList.add("益阳");
        hunCityList.add("永州");
        hunCityList.add("岳阳");
        hunCityList.add("张家界");
        hunCityList.add("株洲");
        provinceCityMap.put("湖南", hunCityList);
        // 安徽
        List<String> ahCityList = new ArrayList<>();
        ahCityList.add("合肥");
        ahCityList.add("安庆");
        ahCityList.add("蚌埠");
        ahCityList.add("亳州");
        ahCityList.add("巢湖");
        ahCityList.add("池州");
        ahCityList.add("滁州");
        ahCityList.add("阜阳");
        ahCityList.add("淮北");
        ahCityList.add("淮南");
        ahCityList.add("黄山");
        ahCityList.add("黄山景区");
        ahCityList.add("九华山景区");
        ahCityList.add("六安");
        ahCityList.add("马鞍山");
        ahCityList.add("青阳");
        ahCityList.add("宿州");
        ahCityList.add("铜陵");
        ahCityList.add("芜湖");
        ahCityList.add("宣城");
        provinceCityMap.put("安徽", ahCityList);
        // 海南
        List<String> hainanCityList = new ArrayList<>();
        hainanCityList.add("海口");
        hainanCityList.add("儋州");
        hainanCityList.add("东方");
        hainanCityList.add("琼海");
        hainanCityList.add("三亚");
        hainanCityList.add("万宁");
        hainanCityList.add("文昌");
        hainanCityList.add("五指山");
        provinceCityMap.put("海南", hainanCityList);
        new ArrayList<>();
        // The constructor keeps no field for this map; after construction it stays reachable only
        // through the listener objects it was passed to.
        return provinceCityMap;
    }

    /**
     * 显示选择框
     */
    public void show() {
        // Any exception from Dialog.show is caught and dropped, for example
        // WindowManager.BadTokenException when the context's activity has already finished, so the
        // call then simply shows nothing.
        try {
            if (null != dialog) {
                dialog.show();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 消失
     */
    public void dismiss() {
        try {
            // isShowing skips dismissing a dialog that was never shown or is already closed.
            // Exceptions from dismiss, such as one raised after the window was detached, are
            // swallowed just as in show.
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
