package adapterutil

typealias WrapperAdapterUtils = com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
