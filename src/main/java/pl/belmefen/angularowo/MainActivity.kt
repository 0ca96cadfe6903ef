/*
 * Hosts AppViewModel and registers itself as the ViewModel's ResponseListener. It turns the two
 * failure callbacks into short toasts, which the tests read back.
 */
package pl.belmefen.angularowo

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import pl.belmefen.angularowo.interfaces.ResponseListener

class MainActivity : ComponentActivity(), ResponseListener {

    lateinit var viewModel: AppViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider is scoped to this activity, so repeated lookups return the same
        // AppViewModel. The test start relies on that.
        viewModel = ViewModelProvider(this)[AppViewModel::class.java]
        viewModel.setListener(this)
    }

    override fun onError() {
        Toast.makeText(this, "Connection error", Toast.LENGTH_SHORT).show()
    }

    override fun onEmptyResponse() {
        Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show()
    }
}
