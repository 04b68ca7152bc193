// A small replacement for Cling's (org.teleal.cling) Item, written for this project.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

public class Item extends DIDLObject {
}
