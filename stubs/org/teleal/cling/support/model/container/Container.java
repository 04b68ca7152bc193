// A small replacement for Cling's (org.teleal.cling) Container, written for this project.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class Container extends DIDLObject {
}
