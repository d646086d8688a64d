// Stand-in for the edition reader engine's popup reader container: it reads the edition as the
// plain reader container does.
package com.sollario.reader_sdk.activity.popups;

import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;

public class PSPopupContainerActivity extends PSReaderContainerActivity {
}
