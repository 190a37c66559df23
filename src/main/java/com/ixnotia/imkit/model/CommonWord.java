/*
 * Holds one saved phrase with its use count and optional id, and passes it between components as a
 * Parcelable. writeToParcel writes id, word and use count through ParcelUtils, and the Parcel
 * constructor reads them back in that same order, so the two must always change together.
 */
package com.ixnotia.imkit.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixnotia.imlib.utils.ParcelUtils;

public class CommonWord implements Parcelable {

    /**
     * 使用次数
     */
    private int useCount;

    /**
     * 常用语句
     */
    private String word;

    /**
     * id
     */
    private Long id;


    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }


    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Rejects a null or empty word with a NullPointerException; id stays null until setId is
     * called.
     */
    public CommonWord(String word,int count) {
        super();
        if (TextUtils.isEmpty(word)) {
            throw new NullPointerException("userId is null");
        }
        this.word = word;
        this.useCount = count;
    }

    /**
     * Used by CREATOR; it skips the empty-word check, so unlike the other constructor it does not
     * reject an empty word.
     */
    public CommonWord(Parcel src) {
        setId(ParcelUtils.readLong(src));
        setWord(ParcelUtils.readString(src));
        setUseCount(ParcelUtils.readInt(src));
    }

    public static final Creator<CommonWord> CREATOR = new Creator<CommonWord>() {

        @Override
        public CommonWord createFromParcel(Parcel source) {
            return new CommonWord(source);
        }

        @Override
        public CommonWord[] newArray(int size) {
            return new CommonWord[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.write(dest, getId());
        ParcelUtils.write(dest, getWord());
        ParcelUtils.write(dest, Integer.valueOf(getUseCount()));
    }

}
