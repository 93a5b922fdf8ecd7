/*
 * Generic list adapter that holds a caller-supplied List and leaves row views and ids to
 * subclasses. getView looks up the model for a position and passes it, with the cached inflater,
 * to getItemView, while getItemId forwards to getViewItemId. The list is stored by reference, so
 * later changes to it show after notifyDataSetChanged.
 */
package com.talmevan.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SyBaseAdapter<T> extends BaseAdapter
{
    protected List<T> mDatas;
    protected LayoutInflater mLayoutInflater;
    protected Activity activity;

    public SyBaseAdapter(List<T> datas, Activity activity)
    {
        // A null list leaves mDatas null, which getCount reports as 0 rows.
        if (datas != null)
        {
            this.mDatas = datas;
        }

        this.mLayoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public void setDatas(List<T> datas)
    {
        // null is ignored, so refreshData(null) keeps the current list and only re-notifies.
        if (datas != null)
        {
            this.mDatas = datas;
        }
    }

    public Activity getActivity()
    {
        return this.activity;
    }

    public void refreshData(List<T> datas)
    {
        setDatas(datas);
        notifyDataSetChanged();

    }

    @Override
    public int getCount()
    {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public T getItem(int position)
    {
        // No null check: callers must stay below getCount, which is 0 while mDatas is null.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return getViewItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        T model = mDatas.get(position);
        return getItemView(position, convertView, parent, model, mLayoutInflater);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent, T model, LayoutInflater inflater);

    public abstract long getViewItemId(int position);
}
