/*
 * Wraps one DIDL entry as either a container or an item together with the service it came from.
 * The flag set by the chosen constructor decides which typed getter returns the object and which
 * returns null.
 */
package com.lenovo.upnpsettings;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ContentItem {
	private DIDLObject content;
	private Service service;
	private Device device;
	private String id;
	private Boolean isContainer;

	/**
	 * Equality compares only the entry id, so two wrappers with the same id are equal even if
	 * their service differs.
	 */
	private final String TAG = "ContentItem";

	// / Container
	public ContentItem(Container cntainer, Service service) {
		this.service = service;
		this.content = cntainer;
		this.id = cntainer.getId();
		this.isContainer = true;
	}

	// / Item
	public ContentItem(Item item, Service service) {
		this.service = service;
		this.content = item;
		this.id = item.getId();
		this.isContainer = false;
	}

	public Container getContainer() {
		if (isContainer)
			return (Container) content;
		return null;
	}

	public Item getItem() {
		if (!isContainer)
			return (Item) content;
		return null;
	}

	public Service getService() {
		return service;
	}

	public Boolean isContainer() {
		return isContainer;
	}
	@Override
	public  boolean equals(Object o){
		
		boolean isEqual = true;
		
		if(this != o){
			if(o == null || getClass() != o.getClass())
				isEqual = false;
			else
			{
				ContentItem that = (ContentItem)o;
				isEqual = (id.equals(that.id));				
			}
			
		}		
		return isEqual;
	}
	@Override
	public int hashCode(){
		return content.hashCode();		
	}
	@Override
	public String toString() {	
		
		// Shows the entry's title, e.g. when the object is rendered as text.
		return content.getTitle();
	}

}
