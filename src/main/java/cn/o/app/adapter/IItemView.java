package cn.o.app.adapter;

import android.view.View;

import cn.o.app.ui.IView;
import cn.o.app.ui.IViewFinder;

/**
 * the IitemView is a interface for custom the ListView item view
 * 
 * please implements this IItemView and imports your custom itemview to XML file
 * 
 * use setContentView(int resource id or view) to setup layout for this itemview
 * 
 * use findViewById(int id, Class<T> clazz) to get a child view of the given type
 * 
 * use setAdapter(OAdapter ) to setup adapter. OAdapterX creates the itemview
 * through its adapter.getItemView() method
 * 
 * use getAdapter() to get this adapter
 * 
 * use notifyDataSetChanged() to notify your listView change data
 * 
 * use setDataProvider(D) and getDataProvider() to setup and get dataProvider
 * data provider provides user data to this itemview
 * for example: define someActivityItemView extends OItemView<someUserClass>(
 * 				@Override
 *	 			public void onCreate() {
 *					TextView someTextView = findViewById(R.id.some_view, TextView.class);
 *					// get the user data provider
 *					someUserClass user = getDataProvider();
 * 					// set up this data into view
 * 					someTextView.setText(user.getName());
 *              });
 * might use OAdapterX to easy create the itemview and adapter
 * for example: someActivityItemAdapter = new OAdapterX<YUserClass>();
 * 							someActivityItemAdapter.setItemViewClass(someActivityItemView.class)
 * 
 * use onCreate() method to create your itemview, you have to do everything in this method.
 * use setDataProvider(D) to setup this itemview
 * 
 * you might want to know the position of this itemview is displaying in listView
 * use getPosition() method to do that
 */
public interface IItemView<DATA_ITEM> extends IView, IViewFinder {
	void onCreate();

	void onResume();

	/**
	 * Without an adapter, notifyDataSetChanged has nothing to reach.
	 */
	void setAdapter(OAdapter<DATA_ITEM> adapter);

	OAdapter<DATA_ITEM> getAdapter();

	/**
	 * Index of the row this view shows; OFrameItemView reports -1 until it is set.
	 */
	int getPosition();

	void setPosition(int position);

	DATA_ITEM getDataProvider();

	void setDataProvider(DATA_ITEM dataProvider);

	/**
	 * OFrameItemView replaces any earlier content rather than stacking a second layout.
	 */
	void setContentView(View view);

	void setContentView(int layoutResID);

	/**
	 * Forwards to the adapter; OFrameItemView does nothing when no adapter is set.
	 */
	void notifyDataSetChanged();
}
