// Stand-in for the DroidNinja FilePicker library's BaseFragment (not served): a plain Fragment.
package droidninja.filepicker.fragments

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment()
