package adapter

import android.app.SearchManager
import android.content.Context
import androidx.cursoradapter.widget.SimpleCursorAdapter

/**
 * Shows the search suggestions of a cursor's SUGGEST_COLUMN_TEXT_1.
 */
class SuggestionsAdapter(context: Context) : SimpleCursorAdapter(
    context, android.R.layout.simple_list_item_1, null,
    arrayOf(SearchManager.SUGGEST_COLUMN_TEXT_1), intArrayOf(android.R.id.text1), 0
)
