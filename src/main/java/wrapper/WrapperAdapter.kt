package wrapper

typealias WrapperAdapter = com.h6ah4i.android.widget.advrecyclerview.adapter.SimpleWrapperAdapter<*>
