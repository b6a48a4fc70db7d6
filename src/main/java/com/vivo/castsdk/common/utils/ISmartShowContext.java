package com.vivo.castsdk.common.utils;

/**
 * The framework's smart-show context (android.content.SmartShowContext), reached by reflection in
 * SmartShowContext; none of its members is called here.
 */
public interface ISmartShowContext {
}
