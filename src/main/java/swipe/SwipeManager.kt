package swipe

typealias SwipeManager = com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager
