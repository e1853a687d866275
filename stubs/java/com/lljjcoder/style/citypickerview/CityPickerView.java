// Stand-in for CityPicker (not served by any registry here): a dialog of province, city (and district) wheels over a small area list; confirm reports the picked names, cancel reports a cancel.
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.util.ArrayList;
import java.util.List;

public class CityPickerView {

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    /** Needs the Activity the dialog is shown over. */
    public void init(Context context) {
        // Only keeps the context, while CityPicker's init also loads its full bundled area data.
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        // The areas come from the small CityData sample and are parsed anew on each call. They are
        // shown in an AlertDialog of NumberPickers, unlike CityPicker, which shows a popup of
        // wheels over its full area list.
        final List<Area> provinces = new ArrayList<>();
        parse(CityData.MAINLAND, provinces);
        if (config.isShowGAT()) parse(CityData.GAT, provinces);
        final boolean withDistrict = config.getWheelType() == CityConfig.WheelType.PRO_CITY_DIS;

        LinearLayout wheels = new LinearLayout(context);
        final NumberPicker provinceWheel = addWheel(wheels);
        final NumberPicker cityWheel = addWheel(wheels);
        final NumberPicker districtWheel = withDistrict ? addWheel(wheels) : null;

        setValues(provinceWheel, provinces, config.isProvinceCyclic());
        setValues(cityWheel, provinces.get(0).children, config.isCityCyclic());
        if (withDistrict) setValues(districtWheel, provinces.get(0).children.get(0).children, config.isDistrictCyclic());
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                List<Area> cities = provinces.get(newVal).children;
                setValues(cityWheel, cities, config.isCityCyclic());
                if (withDistrict) setValues(districtWheel, cities.get(0).children, config.isDistrictCyclic());
            }
        });
        cityWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (withDistrict) {
                    setValues(districtWheel, provinces.get(provinceWheel.getValue()).children.get(newVal).children,
                            config.isDistrictCyclic());
                }
            }
        });

        new AlertDialog.Builder(context)
                .setView(wheels)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Area province = provinces.get(provinceWheel.getValue());
                        Area city = province.children.get(cityWheel.getValue());
                        DistrictBean district = withDistrict
                                ? new DistrictBean(city.children.get(districtWheel.getValue()).name) : null;
                        if (listener != null) {
                            // These beans carry only names, while CityPicker's beans also carry
                            // ids.
                            listener.onSelected(new ProvinceBean(province.name), new CityBean(city.name), district);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .show();
    }

    private NumberPicker addWheel(LinearLayout wheels) {
        NumberPicker wheel = new NumberPicker(context);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    private static void setValues(NumberPicker wheel, List<Area> areas, boolean cyclic) {
        String[] names = new String[areas.size()];
        for (int i = 0; i < names.length; i++) names[i] = areas.get(i).name;
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(0);
        // Wrapping depends on the value count, so it is set again with each new list.
        wheel.setWrapSelectorWheel(cyclic);
    }

    private static void parse(String[] rows, List<Area> into) {
        for (String row : rows) {
            String[] parts = row.split("\\|");
            Area province = new Area(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                String[] city = parts[i].split(":");
                Area c = new Area(city[0]);
                for (String district : city[1].split(",")) c.children.add(new Area(district));
                province.children.add(c);
            }
            into.add(province);
        }
    }

    private static final class Area {
        final String name;
        final List<Area> children = new ArrayList<>();

        Area(String name) {
            this.name = name;
        }
    }
}
