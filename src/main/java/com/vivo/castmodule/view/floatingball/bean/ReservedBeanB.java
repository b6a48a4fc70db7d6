/*
 * Empty final class with no members, fields or behaviour.
 */
package com.vivo.castmodule.view.floatingball.bean;

public final class ReservedBeanB {
}
