/*
 * Declares an empty public class with no members.
 */
package com.vivo.castmodule.common.utils;

public class NewMsgTest {
}
