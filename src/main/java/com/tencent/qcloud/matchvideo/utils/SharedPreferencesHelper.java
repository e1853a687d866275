package com.tencent.qcloud.matchvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesHelper {
    private SharedPreferences sharedPreferences; //共享对象
    private SharedPreferences.Editor editor; //编辑器对象

    //构造函数
    //context:上下文对象
    //fileName:SharedPreferences对象的文件名
    public SharedPreferencesHelper(Context context , String fileName){
        //获取SharedPreferences对象
        sharedPreferences = context.getSharedPreferences(fileName , context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    //存入值
    public void put(String key , Object value){
        if (value instanceof String){
            editor.putString(key , (String)value);
        }else if (value instanceof Integer){
            editor.putInt(key , (Integer)value);
        }else if (value instanceof Boolean){
            editor.putBoolean(key , (Boolean)value);
        }else if (value instanceof Float){
            editor.putFloat(key , (Float)value);
        }else if (value instanceof Long){
            editor.putLong(key , (Long)value);
        }else {
            editor.putString(key , value.toString());
        }
        editor.commit();
    }

    //获得值
    public Object getSharedPreference(String key , Object defaultObject){
        if (defaultObject instanceof String){
            return sharedPreferences.getString(key , (String)defaultObject);
        }else if (defaultObject instanceof Integer){
            return sharedPreferences.getInt(key , ((Integer) defaultObject).intValue());
        }else if (defaultObject instanceof Boolean){
            return sharedPreferences.getBoolean(key ,((Boolean)defaultObject).booleanValue());
        }else if (defaultObject instanceof Float){
            return sharedPreferences.getFloat(key , ((Float)defaultObject).floatValue());
        }else if (defaultObject instanceof Long){
            return sharedPreferences.getLong(key , ((Long)defaultObject).longValue());
        }else {
            return sharedPreferences.getString(key , null);
        }
    }

    //移除key对应的值
    public void remove(String key){
        editor.remove(key);
        editor.commit();
    }

    //移除所有的值
    public void clear(){
        editor.clear();
        editor.commit();
    }

    //判断是否存在key关联值
    public Boolean contain(String key){
        return sharedPreferences.contains(key);
    }

    //将所有值存入Map对象中
    public Map<String , ?> getAll(){
        return sharedPreferences.getAll();
    }
}
