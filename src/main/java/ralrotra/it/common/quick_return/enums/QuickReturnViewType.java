/*
 * Enumerates five view type constants, carrying no fields or methods.
 */
package ralrotra.it.common.quick_return.enums;

public enum QuickReturnViewType {
    HEADER,
    FOOTER,
    BOTH,
    GOOGLE_PLUS,
    TWITTER
}
