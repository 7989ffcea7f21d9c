/*
 * Lays out a page as a toolbar pinned to the top and a body filling the rest, rebuilding a
 * ConstraintSet whenever a view is added. setContent drives it: it shows or hides the toolbar
 * first, then swaps the body and anchors it under the toolbar or to the parent top. A shown
 * toolbar is inflated, made the support action bar and given a status bar spacer. Extra state
 * views can be laid over the body or toolbar area with the same constraints.
 */
package com.prinevo.adkx.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.updateLayoutParams


import com.prinevo.adkx.R
import com.prinevo.adkx.base.options.ToolbarOptions
import com.prinevo.adkx.ext.gone
import com.prinevo.adkx.util.StatusBarUtils

/**
 * 最外层处理toolbar和statusbar，中间层适应内容，给正文区域加上最大高度约束（不给正文加这个约束，再怎么mach parent，约束链末端都是无边界的）
 * 核心的原则是，让约束链尽快到达无边界，这样managerView就会用最小的高度去布局；而有边界的View，则会试着让自己的高度符合约束
 */
class RootContainer : ConstraintLayout {

    companion object {
        var inflate: LayoutInflater? = null
    }

    /**
     * Set only by setContent, which gives it the id rootViewBody that the toolbar constraints
     * refer to.
     */
    var body: View? = null
        private set

    private var toolbarView: View? = null

    private var toolbarWidget: Toolbar? = null

    constructor(context: Context) : super(context) {
        init()
    }

    /**
     * 关键点在toolbar高度约束受C.H控制
     * 这里约束链出现了循环
     */
    private fun applyBodyConsSet(view: View) {
        val id = view.id
        val cs = ConstraintSet()
        // Cloning copies every child's current constraints, so applying the set keeps the other
        // views' links while this view's are rewritten.
        cs.clone(this)
        cs.clear(id, TOP)
        cs.connect(id, LEFT, PARENT_ID, LEFT)
        cs.connect(id, RIGHT, PARENT_ID, RIGHT)
        cs.connect(id, BOTTOM, PARENT_ID, BOTTOM)
        // Height 0 means match constraint, so the body stretches between its top anchor and the
        // parent bottom and gets a bounded height.
        cs.constrainHeight(id, 0)
        // hideToolbar only makes the toolbar gone and keeps toolbarView, so the body still anchors
        // to its bottom; a gone view takes no space.
        if (toolbarView != null) {
            cs.connect(id, TOP, R.id.rootViewToolbar, BOTTOM)
        } else {
            cs.connect(id, TOP, PARENT_ID, TOP)
        }
        cs.applyTo(this)
    }

    /**
     * 给自定义Toolbar约束
     */
    private fun applyToolbarConsSet(view: View) {
        val id = view.id
        val cs = ConstraintSet()
        cs.clone(this)
        cs.clear(id, BOTTOM)
        cs.connect(id, LEFT, PARENT_ID, LEFT)
        cs.connect(id, RIGHT, PARENT_ID, RIGHT)
        cs.connect(id, TOP, PARENT_ID, TOP)
        cs.constrainHeight(id, view.layoutParams.height)
        // On the first setContent the body is still null here, so only a later toolbar change adds
        // this link to the body.
        if (body != null) {
            cs.connect(id, BOTTOM, R.id.rootViewBody, TOP)
        }
        cs.applyTo(this)
    }

    private fun hideToolbar() {
        val view = toolbarView ?: return
        view.gone()
    }

    /**
     * Only for an AppCompatActivity; the fake status bar view inside the toolbar is sized to the
     * status bar height so toolbar content starts below it.
     */
    private fun setupStatusBar(context: Context, toolbar: View?) {
        if (context !is AppCompatActivity) {
            return
        }
        toolbar ?: return
        val statusBar = toolbar.findViewById<View>(R.id.view_fake_status_bar)
        StatusBarUtils.setTranslucentForImageViewInFragment(context, null)
        StatusBarUtils.statusBarLightMode(context)
        statusBar?.apply {
            updateLayoutParams<ViewGroup.LayoutParams> {
                height = StatusBarUtils.statusBarHeight
            }
        }
    }

    private fun setupToolbar(context: Context, toolbar: View?) {
        if (context !is AppCompatActivity) {
            return
        }
        toolbar ?: return
        // 取自身或其子View中的最后一个Toolbar
        val toolbarViewWidget = when {
            toolbar is Toolbar -> toolbar
            toolbar is ViewGroup -> toolbar.children.lastOrNull { it is Toolbar }
            else -> null
        }
        (toolbarViewWidget as? Toolbar)?.let {
            toolbarWidget = it
        }
        val realToolbar = toolbarViewWidget as? Toolbar ?: return
        context.setSupportActionBar(realToolbar)
        // The up arrow is enabled and its click goes to the activity's back handling.
        context.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        realToolbar.setNavigationOnClickListener {
            context.onBackPressed()
        }
    }

    private fun showToolbar(toolbarOptions: ToolbarOptions?) {
        // Inflated with this as parent but not attached, so it gets this layout's params before
        // addView.
        val toolbar = LayoutInflater.from(context).inflate(R.layout._view_base_toolbar_view, this, false)
        /* 移除原来的 Toolbar */
        remove(toolbarView)
        toolbar.id = R.id.rootViewToolbar
        addView(toolbar)
        applyToolbarConsSet(toolbar)
        setupToolbar(context, toolbar)
        setupStatusBar(context, toolbar)
        toolbarView = toolbar
        toolbarWidget?.let { toolbarOptions?.apply(it) }
    }

    /**
     * Adds a view with the body's constraints, covering the same area and drawn above the body
     * because it is added later; does nothing before a body is set.
     */
    fun aboveBody(stateView: View) {
        val body = body
        if (body != null) {
            stateView.id = ViewCompat.generateViewId()
            addView(stateView)
            applyBodyConsSet(stateView)
        }
    }

    /**
     * Same for the toolbar area: the view copies the toolbar's constraints, and is added only once
     * a toolbar has been shown.
     */
    fun aboveToolbar(stateView: View) {
        val body = toolbarView
        if (body != null) {
            stateView.id = ViewCompat.generateViewId()
            addView(stateView)
            applyToolbarConsSet(stateView)
        }
    }

    fun init() {
    }

    fun remove(aView: View?) {
        aView ?: return
        removeView(aView)
    }

    fun setContent(body: View, withToolBar: Boolean, toolbarOptions: ToolbarOptions?) {
        if (withToolBar) {
            showToolbar(toolbarOptions)
        } else {
            hideToolbar()
        }
        // The old body is removed before the new one takes the shared id, so only one child holds
        // rootViewBody.
        remove(this.body)
        this.body = body
        addView(body)
        body.id = R.id.rootViewBody
        applyBodyConsSet(body)
    }

    fun setTitle(title: String) {
        toolbarWidget?.title = title
        (context as? AppCompatActivity)?.title = title
    }

    fun getToolbar(): View? {
        return toolbarView
    }
}
