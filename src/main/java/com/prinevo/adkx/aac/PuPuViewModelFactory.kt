/*
 * Creates ViewModels reflectively, choosing the constructor shape from the model's supertype:
 * (Application, SavedStateHandle) for AndroidViewModel, (BaseRepository, SavedStateHandle) for
 * RepositoryViewModel, and (SavedStateHandle) otherwise. For the repository case it also builds
 * the repository, passing it an API service from ServiceFactory. When no public constructor
 * matches, creation falls back to the standard AndroidViewModelFactory.
 */
package com.prinevo.adkx.aac

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.savedstate.SavedStateRegistryOwner
import com.prinevo.adkx.base.BaseRepository
import com.prinevo.adkx.ext.getPuPuApplication
import com.prinevo.adkx.http.ServiceFactory
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.Arrays

class PuPuViewModelFactory(owner: SavedStateRegistryOwner, bundle: Bundle?) :
    AbstractSavedStateViewModelFactory(owner, bundle) {
    private val application: Application = getPuPuApplication()
    /**
     * Used only when no matching constructor is found, so it handles models with just an
     * Application parameter or no parameters.
     */
    private val mFactory: ViewModelProvider.AndroidViewModelFactory =
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)

    /**
     * The supertype checks are evaluated in order and the first match wins, so a class assignable
     * to AndroidViewModel never reaches the repository branch.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        @Suppress("UNCHECKED_CAST")
        val constructor = when {
            AndroidViewModel::class.java.isAssignableFrom(modelClass) -> {
                findMatchingConstructor(modelClass, ANDROID_VIEWMODEL_SIGNATURE)
            }
            RepositoryViewModel::class.java.isAssignableFrom(modelClass) -> {
                findMatchingConstructor(modelClass, REPOSITORY_VIEW_MODEL_SIGNATURE)
            }
            else -> {
                findMatchingConstructor(modelClass, VIEWMODEL_SIGNATURE)
            }
        } as Constructor<T>?
        if (constructor == null) {
            return mFactory.create(modelClass)
        }
        return try {
            // This repeats the branch order used in the constructor lookup, so the arguments
            // passed always line up with the signature that was matched.
            return when {
                AndroidViewModel::class.java.isAssignableFrom(modelClass) -> {
                    constructor.newInstance(application, handle)
                }
                RepositoryViewModel::class.java.isAssignableFrom(modelClass) -> {
                    // The repository is built from the constructor's first parameter type before
                    // the ViewModel exists, so a failure there aborts the whole creation.
                    constructor.newInstance(createRepository((constructor)), handle)
                }
                else -> {
                    constructor.newInstance(handle)
                }
            }
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Failed to access $modelClass", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("A $modelClass cannot be instantiated.", e)
        } catch (e: InvocationTargetException) {
            // The constructor's own exception is reported as the cause, rather than the reflective
            // wrapper around it.
            throw RuntimeException("An exception happened in constructor of $modelClass", e.cause)
        }
    }

    companion object {
        private val ANDROID_VIEWMODEL_SIGNATURE: Array<Class<*>> =
            arrayOf(Application::class.java, SavedStateHandle::class.java)

        private val REPOSITORY_VIEW_MODEL_SIGNATURE: Array<Class<*>> =
            arrayOf(BaseRepository::class.java, SavedStateHandle::class.java)

        private val VIEWMODEL_SIGNATURE: Array<Class<*>> =
            arrayOf(SavedStateHandle::class.java)

        /**
         * Matches exactly, or, for two-parameter signatures, also accepts a constructor
         * whose first parameter is a subtype of the expected first type.
         */
        private fun contentEquals(left: Array<Class<*>>, right: Array<Class<*>>): Boolean {
            // For example, the expected pair (BaseRepository, SavedStateHandle) matches a
            // constructor taking (UserRepository, SavedStateHandle) when UserRepository extends
            // BaseRepository. The same relaxed rule lets a subclass of Application match the
            // AndroidViewModel signature.
            if (Arrays.equals(left, right)) return true
            if (left.size == 2 && right.size == 2) {
                if (left[0].isAssignableFrom(right[0]) && left[1] == right[1]) return true
            }
            return false
        }

        /**
         * Reflective search of the constructor with the matching signature
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T> findMatchingConstructor(c: Class<T>, signature: Array<Class<*>>): Constructor<T>? {
            // Only public constructors are searched, and the first one that matches is returned.
            val constructors: Array<Constructor<*>> = c.constructors
            for (ctor in constructors) {
                val parameterTypes: Array<Class<*>> = ctor.parameterTypes
                if (contentEquals(signature, parameterTypes)) return ctor as Constructor<T>
            }
            return null
        }

        /**
         * 创建Repository
         */
        private fun <T : ViewModel?> createRepository(constructor: Constructor<T>): BaseRepository {
            // The precondition is that the repository's first listed public constructor takes
            // exactly one parameter, the service interface, which ServiceFactory.create
            // instantiates. Reflection does not guarantee the order of constructors, so the
            // repository is expected to declare only one.
            val baseRepository: BaseRepository
            // ---------------- begin 创建 BaseRepository --------------
            val clazz: Class<*> = constructor.parameterTypes[0]
            val repositoryConstructor = clazz.constructors[0]
            //根据构造器 得到参数类型
            val parameterType = repositoryConstructor.parameterTypes[0]
            //创建ApiService对象
            val apiService = ServiceFactory.create(parameterType)
            baseRepository = repositoryConstructor.newInstance(apiService) as BaseRepository
            // ---------------- end 创建 BaseRepository --------------

            return baseRepository
        }
    }
}
