package id

typealias n_2 = com.google.android.material.transition.MaterialFadeThrough
