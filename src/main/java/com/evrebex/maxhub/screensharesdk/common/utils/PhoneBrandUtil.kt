/*
 * Maps the device's reported brand, read from Build.BRAND, to a fixed enum and offers yes/no
 * checks for single brands. getPhoneBrand does the matching, and each isX predicate calls it
 * afresh and compares the result, so nothing is cached and no call order is needed.
 */
package com.evrebex.maxhub.screensharesdk.common.utils

import android.os.Build
import java.util.Locale

/**
 * 品牌工具类
 */
object PhoneBrandUtil {

    /**
     * Lowercase brand strings compared against the lowercased Build.BRAND; they must stay
     * lowercase or the match in getPhoneBrand fails.
     */
    private val BRAND_HUAWEI: String = "huawei"
    private val BRAND_HONOR: String = "honor"
    private val BRAND_OPPO: String = "oppo"
    private val BRAND_VIVO: String = "vivo"
    private val BRAND_XIAOMI: String = "xiaomi"
    private val BRAND_MEIZU: String = "meizu"
    private val BRAND_SAMSUNG: String = "samsung"
    private val BRAND_HTC: String = "htc"
    private val BRAND_ONEPLUS: String = "oneplus"
    private val BRAND_SMARTISAN: String = "smartisan"
    private val BRAND_SONY: String = "sony"
    private val BRAND_QIONEE: String = "gionee"
    private val BRAND_LENOVO: String = "lenovo"
    private val BRAND_NOKIA: String = "nokia"
    private val BRAND_NUBIA: String = "nubia"
    private val BRAND_ZUK: String = "zuk"

    /**
     * Result type of getPhoneBrand; Unknown covers any brand string not matched there.
     */
    enum class BrandEnum {
        Huawei,     // 华为
        Honor,      // 荣耀
        Oppo,       // OPPO
        Vivo,       // VIVO
        Xiaomi,     // 小米
        Meizu,      // 魅族
        Samsung,    // 三星
        HTC,        // HTC
        OnePlus,    // 一加
        Smartisan,  // 锤子
        Sony,       // 索尼
        Qionee,
        Lenovo,     // 联想
        Nubia,      // 中兴
        Nokia,      // 诺基亚
        Unknown     // 未知
    }

    /**
     * Matching is exact after lowercasing, so "HUAWEI" gives Huawei but "huawei-x" falls to
     * Unknown.
     */
    fun getPhoneBrand(): BrandEnum {
        // Locale.ROOT keeps lowercasing independent of the device's default locale; a null BRAND
        // makes the subject null, which matches no branch and yields Unknown.
        return when (Build.BRAND?.lowercase(Locale.ROOT)) {
            BRAND_HUAWEI -> BrandEnum.Huawei
            BRAND_HONOR -> BrandEnum.Honor
            BRAND_OPPO -> BrandEnum.Oppo
            BRAND_VIVO -> BrandEnum.Vivo
            BRAND_XIAOMI -> BrandEnum.Xiaomi
            BRAND_MEIZU -> BrandEnum.Meizu
            BRAND_SAMSUNG -> BrandEnum.Samsung
            BRAND_HTC -> BrandEnum.HTC
            BRAND_ONEPLUS -> BrandEnum.OnePlus
            BRAND_SONY -> BrandEnum.Sony
            BRAND_QIONEE -> BrandEnum.Qionee
            BRAND_LENOVO -> BrandEnum.Lenovo
            BRAND_NUBIA -> BrandEnum.Nubia
            BRAND_NOKIA -> BrandEnum.Nokia
            // Two input strings map to Lenovo, so isLenovo is true for both "lenovo" and "zuk"
            // devices.
            BRAND_ZUK -> BrandEnum.Lenovo
            else -> BrandEnum.Unknown
        }
    }

    /**
     * Each predicate reads Build.BRAND again through getPhoneBrand and tests one enum value.
     */
    fun isHTC(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.HTC

    fun isHonor(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.Honor

    fun isHuawei(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.Huawei

    fun isLenovo(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.Lenovo

    fun isMeizu(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.Meizu

    fun isNokia(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.Nokia

    fun isNubia(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.Nubia

    fun isOnePlus(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.OnePlus

    fun isOppo(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.Oppo

    fun isQionee(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.Qionee

    fun isSamsung(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.Samsung

    fun isSmartisan(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.Smartisan

    fun isVivo(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.Vivo

    fun isXiaomi(): Boolean = PhoneBrandUtil.getPhoneBrand() == BrandEnum.Xiaomi

}
