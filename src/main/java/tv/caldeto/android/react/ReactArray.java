/*
 * Wraps a bridge ReadableArray and forwards each read to it unchanged. The one exception is maps
 * taken out of the array, which come back as ReactObject so nested values can be read with
 * "$."-prefixed paths.
 */
package tv.caldeto.android.react;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;

/**
 * JsAdapter类，是对Js中Array的包装。
 */

public class ReactArray implements ReadableArray{

    /**
     * The wrapped array. Every method reads through it, and the wrapper keeps no values of its
     * own.
     */
    ReadableArray array;

    public ReactArray(ReadableArray array){
        this.array = array;
    }

    @Override
    public int size() {
        return array.size();
    }

    @Override
    public boolean isNull(int index) {
        return array.isNull(index);
    }

    @Override
    public boolean getBoolean(int index) {
        return array.getBoolean(index);
    }

    @Override
    public double getDouble(int index) {
        return array.getDouble(index);
    }

    @Override
    public int getInt(int index) {
        return array.getInt(index);
    }

    @Override
    public String getString(int index) {
        return array.getString(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return array.getArray(index);
    }

    @Override
    public ReactObject getMap(int index) {
        // Wraps the element so callers get path lookups; getArray, by contrast, returns the
        // element as the bridge gives it.
        return new ReactObject(array.getMap(index));
    }

    @Override
    public Dynamic getDynamic(int index) {
        return array.getDynamic(index);
    }

    @Override
    public ReadableType getType(int index) {
        return array.getType(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        return array.toArrayList();
    }

    public ReadableArray getData(){
        return array;
    }
}
