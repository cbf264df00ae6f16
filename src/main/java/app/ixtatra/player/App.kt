/*
 * Sets up the app process: stores the Application in App.instance and starts Koin with a single
 * module.
 */
package app.ixtatra.player

import android.app.Application
import androidx.room.Room
import app.ixtatra.player.db.RetroDatabase
import app.ixtatra.player.fragments.LibraryViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module
import repository.TagRepository

class App : Application() {

    private val appModule = module {
        // A single Room database file, playlists.db, shared by everything that asks Koin for
        // RetroDatabase, including LibraryViewModel through get().
        single { Room.databaseBuilder(androidContext(), RetroDatabase::class.java, "playlists.db").build() }
        single { TagRepository() }
        viewModel { LibraryViewModel(get()) }
    }

    override fun onCreate() {
        super.onCreate()
        // Set before Koin starts. Because instance is lateinit, reading it before onCreate throws.
        instance = this
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
    }

    companion object {
        lateinit var instance: App
    }
}
