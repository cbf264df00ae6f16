package drag

typealias DragDropManager = com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
