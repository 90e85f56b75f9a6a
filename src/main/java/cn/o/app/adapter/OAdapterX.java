package cn.o.app.adapter;

import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * Use this adapter to cooperate with the OItemViewX or IitemView
 * usage:
 * 
 * person = new OAdapterX<Person>();
 * person.setItemViewClass(PersonItemView.class);
 * listView.setAdapter(person);
 * 
 * Attention: the PersonItemView have to implements IItemView
 */
public class OAdapterX<DATA_ITEM> extends OAdapter<DATA_ITEM> {

	protected Constructor<? extends IItemView<DATA_ITEM>> mItemViewConstructor;

	/**
	 * The class needs a public constructor taking a single Context; otherwise this throws
	 * IllegalArgumentException and keeps the previously set class.
	 */
	public void setItemViewClass(Class<? extends IItemView<DATA_ITEM>> clazz) {
		try {
			mItemViewConstructor = clazz.getConstructor(Context.class);
		}
		catch (Exception e) {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public IItemView<DATA_ITEM> getItemView() {
		// Throws when no item view class was set or the constructor throws.
		IItemView<DATA_ITEM> itemView = null;
		try {
			itemView = mItemViewConstructor.newInstance(getContext());
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return itemView;
	}
}
