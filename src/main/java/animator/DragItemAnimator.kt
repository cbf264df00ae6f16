package animator

typealias DragItemAnimator = com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
