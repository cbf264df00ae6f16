package app.ixtatra.player.activities.tageditor

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import repository.TagRepository

// Looks up the TagRepository in Koin, with no qualifier and no parameters.
class SongTagEditorActivitySpecialInlinedInjectDefaultClosure(
    private val callbacks: ComponentCallbacks
) : () -> TagRepository {
    override fun invoke(): TagRepository = callbacks.getKoin().get(TagRepository::class, null, null)
}
