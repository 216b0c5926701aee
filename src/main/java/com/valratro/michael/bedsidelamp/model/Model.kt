/*
 * Holds one list entry: a name that may be a URL, a file path or a resource id, plus a selected
 * flag the adapter reads to highlight the row.
 */
package com.valratro.michael.bedsidelamp.model

class Model(name: String?) {
    var name: String? = null
    var selected: Boolean? = false

    constructor(name: String?, selected: Boolean) : this(name) {
       this.selected = selected
    }

    /**
     * A null name becomes the text "null".
     */
    val names: String
        get() = name.toString()

    fun setNames(name: String) {
        this.name = name
    }


    /**
     * Throws if selected is null.
     */
    val isSelected: Boolean get() = selected!!

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    init {
        this.name = name
    }


}
