package repository

/**
 * The tag editor's repository; the app's Koin module holds one instance.
 */
class TagRepository
