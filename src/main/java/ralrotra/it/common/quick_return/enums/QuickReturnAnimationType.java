/*
 * Enumerates three translation animation choices, told apart only by name.
 */
package ralrotra.it.common.quick_return.enums;

public enum QuickReturnAnimationType {
    TRANSLATION_SIMPLE,
    TRANSLATION_SNAP,
    TRANSLATION_ANTICIPATE_OVERSHOOT
}
