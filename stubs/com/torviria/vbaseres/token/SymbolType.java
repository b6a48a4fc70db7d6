// Stand-in for com.torviria.vbaseres.token.SymbolType (vendor UI library, not served): the symbol token of a
// dialog or list item; the app only holds it in fields.
package com.torviria.vbaseres.token;

public enum SymbolType {
}
