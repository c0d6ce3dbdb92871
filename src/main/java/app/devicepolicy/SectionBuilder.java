/*
 * Flattens lists into typed ListItem entries in call order.
 */
package app.devicepolicy;

import java.util.ArrayList;
import java.util.List;

public class SectionBuilder<T> {

	public ArrayList<ListItem> getItems() {
		return items;
	}

	/**
	 * Null until a non-empty list is added, so getItems can return null.
	 */
	ArrayList<ListItem>items=null;

	public void addItems(int type,List<T> datas){
		for(int i=0;i<datas.size();i++){
			if(items==null){
				items=new ArrayList<>();
			}
			ListItem item=new ListItem();
			item.setType(type);
			item.setValue(datas.get(i));
			items.add(item);
		}
	}
}
