package com.prividex.license;

import java.util.HashMap;
import java.util.Map;

/**
 * Instance of this class is one release of a certain product limitted to a specific edition.<br>
 * {@link ISonProduct} provides product description: name, department info, packager info.<br>
 * An instance of this class provides release information: edition, version, trial key,
 * default license and product features.<br>
 * 
 * @see ISonProduct
 * @see SonEdition
 *
 */
public class SonProductRelease implements ISonProductRelease
{
	// Tools Supercom Android Standard 1
	/**
	 * License: 1509700298818 (older version)<br>
	 * 
	 */
	public static final String TSA_1_DefaultLicense_20180501 = 
		"# Tools Supercom Android Standard 1 License (id: 1509700298818)424fd193074bc959b341c106b09d08f3a801a5ccd80fd8300578f3fccff73729d867bc29ceffff5bc88f627a38046499e75b8bff3ac1fd99f58f600cd552f9286a3d396fd4062c271ab5434b37467c8fed890d2a8851e6fa5a1a61733786de67931886e95ee97b5be02f86a558971f17bfe9949580212a7d1e0ab98d80a98953e18dd325e0237722e1a113f99065be6f7b6bd70ebe1c4d53ca4e1f96eb42c7ffe3f4ed808a30ff2a07d27b4395439b40cb6b42bbd67d1e3fea101ab332061bce600242cd4a57f3b84470934024dd8dc13ddcefbe5af40746710333b0e8b681e57d0af0f49515bda423944180ae40d4d3d7def22c0bf7d082a7e381854b35028baddd79dd28b4ae113605e1f37c74894398111cfb4ae5b96a29d168ede82e00799003c7029e6c8a757a8c87c929051cd2237af1735f8800b7b1fcc34eaac24c1975f281b6ce22c88acb856e24f9aaa744b0cb9c9070ed280e5082573c08c51f6da92dbea918a8b86d84f939d1eb8df4d42dfc419ab2326c2460790306a564aebe2bcd1dc5b04c522a10105131234fe2ffa01bfebcc1a6f3e14d318e2beb26309f8546df32463bded8b17bbe65a4ba9bf6d746230018e17f78ae8e58c394a9f486cb9fc386c7214bc2cf12367be088f6e0dfe5476c2a72ca3ea524de847fd32bd883ec728382c3c063";
	
	
	/**
	 * License: 1512375587181 (new version)<br>
	 * 
	 */
	public static final String TSA_1_DefaultLicense =
		"# Tools Supercom Android Standard 1 License (id: 1512375587181)424fd193074bc9593be8bf6cd714e9764fba8ea97da3c92aecc32395806873dc790f5a3ff1d5bc3abfe986b204e3f9b230e55359356da17a6a3083b499bb92153ab87caf0b3155388686010a55d3000368178a2b788d1939eab7bae37ad325e06630b8ed1d1a7e170de92dcc4c46270b4b826c67a8ef3c51890cc517303ef27049346f6cb0adf4b7e484b2608eb6fd589fb569fbc52c22ee15327b43f560c8c97dee6349d504aab0ee7045a080dc192ca02ebf52f58082d2a9026f157ea25ec5cf47c127a8de4acd2a0ec28ee3dc4ccbcb29c1cd8f7f8f36d52f9c1b70515d5053a5dc1c6f576919207be3e7222277d9d36d0310aa78988c154ab55842e781de05af6419d28263682da52fcf3a15f9431e031b459c9b359b9649ce66300bdebb2ab9bc068944350a5ed0a6602baf27df25206a3c160d5505f1e3103595df6490d946241c1a6214333532dafdd84c4eea35c0698f7a0dc5c52d38717e0340ad872931ec2134bce1fad1c1baecf2c94cb604ec604ef05b8adc88b32c3acb0bd6b9b29b85ecd60055c4f048a94c57088646ebb0986eefbef793965a74cd82a84df95146930431168936e8a535461b45ac82f31cee55ec15c9607a0689518f5106ce29f2af567f16ee2051cdb825595270e4c4b384756fac02e6b7ed04fe993bbe1389dd7b0583aba587";
	
	// Tools Supercom Windows Professional 2
	/**
	 * Windows Professional 2 License: 1508763545402 (older version)<br>
	 * 
	 */
	public static final String TSW_2_DefaultLicense_20180501 = 
		"# Tools Supercom Windows Professional 2 License (id: 1508763545402)622904f49cdeaf2979179e7606d86b3ddba812d2536c2fabe5d9a496d820c3dc62bc6ddd6f9141811b042696c55256063f116861a74f42d6e8efbf7427854bc22216499c9d7ae7dbb2d3438e8eb88a7b4c16977fb51b3f95fc4141245407087c8f57c3dc4baa7ba62f98232274f1ddde199644c700f30221d21ff329fc8b052e9bc59cca499edc20024b14a1159b15c29273bb849d3fcc6b1abf0c86049b4752d80c60f8cf1fdd9b5e8c407e61b51470a2bd4a00fa5f2f65a760e7b81f05b32472945221ee28118b4e02aaaa3c2201d0b9f6a0d53a87064f13d3ac9c6d5f7bccacbdf435bb1356c97195fa4063f5c07cd0485976611e4994d6ab2eed6934f79f4497ef60fec598d601e539186f8d27b3f233f340372ca9a117fd1d685003b07b450643379aa7b3f258e50bd132cc901aadd76e9caf6aef5da19defa330f6a3ccd434dabc57e1e3a5833a930b47807856917bf8e8f78e471fdcef1f5e7b112e12fa559cf9547849fbc146920a672b373795956053b0bc57b59a66cc5ed37109aead483347bf6a99e8c2b4cfc307ed3ed3442b95d932271ab508b5b9e607feeaa9bac7ff4eb984755e610038014d4cfaf096d52202b7f57e9400c6da6fc6e0be51c9ba63f865825978ed4b4547964785079a5d10edb798e86b69e6f17203e5e7a31e2e217a17f2ccd5a98db5a44917edf6";
	
	
	/**
	 * Windows Professional 2 License: 1512375803323 (new version)<br>
	 * 
	 */
	public static final String TSW_2_DefaultLicense =
			"# Tools Supercom Windows Professional 2 License (id: 1512375803323)622904f49cdeaf29f3aba0c546983c6f9ebae3f112804291cd17893b54e42c69681e5112f78f7ef670ffa8b6b9eb9c6d48586681d3f04e25861a5b4e4ba52123502ab2efe4bb200312db26d0acfb141df27398fb437728d062a86649779d4c9e3fc5d689f4b799107216fc88218a0d712fbb014b093d0f7f3a123cfc0010b084a949158c782ea417c9a96cf48682496123ca5c73cf0ddd71b2c23e4248e78fcec0cb7851bd384418a9971ca45b78956dec75d4f0fa738567b2d3a89de71a431fcbc9d5078836a261b0edc7975866f11515ba378951ad1f2720c81cc702a09f2dc88c754add69f133d92dd128d899411541b18331b2597570b17b1f80e25f059d7e6668086099f7e1737f19c875657c446e1a0f5dfe559ce3acfb5b2488a18905efd2323efa6090862fca26af9fde38be982c4f1378f532cf4e50fbe10823b968a1a147f003397f19db83dcfb6ecb4343162357a56a72dcee6164e0279689fbf6d561cba8a1fda19b09bfcfbbac6e9d75a8b1a0069c874c40fa9a7fa665ab65e6d8b38c33dde83cd4fbd30f7a80b33bd57df9020927fd31911c5ab7c24bcf0216a87c3b0f0e78dc58fc1cf93b34d629d7a6640e23a7c2adb1f7e9ced7cd2f2032a0cf2c05861a79a5da58ce67d4720c63949868d546a0b85ff47a5fe75070919928edf21744273d4b32349a057ca3e2bc";
	
	
	// Superprog Professional 1.0
	/**
	 * License: 1620722003473<br>
	 * 
	 */
	public static final String SPW_1_DefaultLicense = 
		"# Superprog Professional 1.0 License (id: 1620722003473)99570b659a941256538d5130e6d8bebdbea1079a0f2aa25e223174e41dfe3094af1bc0230a6b11502b10027e9316683e062bfd14d58e9649bc878ab1c98974abbf1f27b1e9d1b7b6d8b7e9749cd62e3ab7fb54251e398e15552f99795649339e3efa2b5d301c39ae1e17c6cb0bdc8d0ac9934eb59e98eca0991f83af3d89fea7bdac6f0c0ed68ea8f37a0d7b612cf733449013d612302721d29b81e51d6ed74b06a014ae3ee8563ac53e3ca7cd635342ef59bc0e8f880402f5399a95b22bfe356c034d0fcdefdb1dbb0fe37d72ed2286755dad4389c1f71f06f03811e8ca8618543b7cec405b750d0f1665887d53d01b0ef34a4d128b5eafee59af0e6c3c92ccdfbe8784e810b3558e12f71a7027a5418d1a40b45f01ef343f13371c05e2df8682a09e1c9b0dc2f1129488c782556ec30867a77aa260af7a42b9d8b0ee4750d0a794b3e8e45915cf97e2129d12f16e9daebe8f3575bd14fd152bf5a76acf2022f717a22fe1d0b5db20863f3d195848f7475134f4b6ebe3f7f22348d0c1a9ab9bc302d6abe75902a1b2e205cc3301db9f03e344ca1f503a92a19dd4a3cf28870923d8294829574e01bc7190f56153738f43290f9e2f5bd997391c8c2be27897705c086769da9ddf6187cae315810b426ce593d5ce7cc23583b2a9c185544102f7bbff5be5065cb2430a419199472586a14cc9e7f2ee97d5e7e88570902e6ab8bec480d2fca593c380631d2ecbc4a22dc13d1740baba76194a09415ae1e3cc681d2032d25245328c713666ea0423e7fe06c503395cb208728abf948c790df34c9c25ed4b2046ca3504d93d62a8f157a27a9fc86b6b2e2cc664fc8fab0322afac20bf8ebd4551692404b59c0bee450101a747be05213420061dfc72a2aa98e984e99cd549b5d55ad05346b7fe432f77a5c19265ced243848c08597e8db2425c3ced22fe7c87978421172c61c47933ffd7ae559d744a79ade31be9da30f6ba9c9ea074d12e295069189d136a6680c2d0159b33c9abdb245b1dfc43f24a53e80b8368";
	
	
	// Supercal 5 install and clone app Professional 1.0
	/**
	 * License: 1621323760628<br>
	 * 
	 */
	public static final String SPA_1_DefaultLicense = 
		"# Supercal 5 install and clone app Professional 1.0 License (id: 1621323760628)a65562da24932ec750062818d3ecbaa1eecf5f01ec31b4c853781c53708a5d074a25bd2c3a031e7030988fb181b68e93b9365d340238bacae7951d8255e2360737e83efa359192212041f0fa370dc6f55fe24f4e296e275f20bbf5d79aeb4ed74e2b28fc4b86e4fd877fa568ee23ba915d13227d921544746eb028c66baa9a4454236cf486ab6e59f872cb36eb4c0eea43bff442184d5b1e115991bf8d72721fe4f3d8d86155c80bf0688af6f4efec6d5396b3de4b1ce0be4d7f8c295bca4c088d2480c721d64f42c32385df30d047c83bf34158281fab50303b162e523d0fd12ada0662a807391d075cc55b496ba959e767a251a01884792f138d55fb92d50c20e89cc777717f30a8fd1bbe8ec591d3d52671abac80c97520352480a2d438cc2e1d765c85c26986beef7de16fad226e6b398e2647d21f7ea73190c8fa65eef98111b2f5693a91a0e35b42cb55a53fb7290b10a6f3491f7a3688ec6a11f278ba104c80cede2a512889190f843c247294f845c523e3741ff530f9d0cab247ef299e288c785c79f5e04723bacc4d1d3789117e5ee48a0e833e9ff3b2d1c14cd6fc5d678211cbf2cb23b1bbacd3b989d49ece3f166ec1829f94a6faf6204ef5ea17a234d5e34bee917f6b94f33f615e18447f784c9e685f98bb0d24d6e9f1b4f2081ecd4de005e5aa3fd8b4a8d4f6b5816d5165144221affb35dc294a36b2bf7919";
	
	
	/**
	 * Explicit marker for releases that ship without a default license; getDefaultLicense then
	 * returns null.
	 */
	public static final String No_DefaultLicense = null;
	
	private ISonProduct product;
	private ISonEdition edition;
	private String version;
	private String trialKey;
	private String defaultLicense;
	/**
	 * One entry per feature key; adding a second feature with the same key replaces the first.
	 */
	private Map<SonFeature, SonProductFeature> features = new HashMap<>();
	
	/**
	 * Create a product release with a trial key and edition text. Trial key can be null.
	 * @param product is the product for which this release is created.
	 * @param edition is the edition of this product release.
	 * @param version is product release version.
	 * @param trialKey of this product release.
	 * @param defaultLicense of this product release.
	 * @throws InvalidProductReleaseException when product or version is null or empty.
	 */
	public SonProductRelease(ISonProduct product, SonEdition edition, String version, String trialKey, String defaultLicense) throws InvalidProductReleaseException
	{
		// Only product and a non-empty version are required; edition, trial key and default
		// license may all be null. The shorter constructors delegate here without a throws clause,
		// so this exception is unchecked and reaches their callers too.
		if (product == null || version == null || version.length() == 0)
		{
			throw new InvalidProductReleaseException();
		}
		
		setProduct(product);
		// The parameter is a SonEdition but the field holds any ISonEdition, because the public
		// setEdition can replace it later.
		setEdition(edition);
		setVersion(version);
		setTrialKey(trialKey);
		// Stored as given, so a null here makes getDefaultLicense return null, the same as
		// No_DefaultLicense.
		setDefaultLicense(defaultLicense);
	}
	
	/**
	 * Create a product release with an edition text and without a trial key.
	 * @param product is the product for which this release is created.
	 * @param edition is the edition of this product release.
	 * @param version is product release version.
	 */
	public SonProductRelease(ISonProduct product, SonEdition edition, String version)
	{
		// No trial key and no default license, so hasTrialKey is false for this release.
		this(product, edition, version, null, null);
	}
	
	/**
	 * Create a product release with a trial key and without an edition text.
	 * @param product is the product for which this release is created.
	 * @param version is product release version.
	 * @param trialKey of this product release.
	 */
	public SonProductRelease(ISonProduct product, String version, String trialKey)
	{
		// No edition and no default license; getEdition returns null until setEdition is called.
		this(product, null, version, trialKey, null);
	}
	
	/**
	 * Create a product release without an edition text and a trial key.
	 * @param product is the product for which this release is created.
	 * @param version is product release version.
	 */
	public SonProductRelease(ISonProduct product, String version)
	{
		// Only the required values are set, so edition, trial key and default license all stay
		// null.
		this(product, null, version, null, null);
	}
	
	@Override
	public ISonProduct getProduct()
	{
		return product;
	}
	
	/**
	 * Called only from the constructor after the null check, so product is never null afterwards.
	 */
	private void setProduct(ISonProduct product)
	{
		this.product = product;
	}
	
	@Override
	public ISonEdition getEdition()
	{
		return edition;
	}
	
	/**
	 * Set edition of this product release.
	 * @param edition to be set to this product release.
	 */
	public void setEdition(ISonEdition edition)
	{
		this.edition = edition;
	}
	
	@Override
	public String getVersion()
	{
		return version;
	}
	
	/**
	 * Called only after the constructor checked the value, so version is never null or empty.
	 */
	private void setVersion(String version)
	{
		this.version = version;
	}
	
	@Override
	public String getTrialKey()
	{
		return trialKey;
	}
	
	private void setTrialKey(String trialKey)
	{
		this.trialKey = trialKey;
	}
	
	@Override
	public boolean hasTrialKey()
	{
		// An empty string counts as no trial key, while getTrialKey still returns it unchanged.
		return (trialKey != null && trialKey.length() > 0);
	}
	
	/**
	 * Keyed by feature.getFeature(), so a null feature throws NullPointerException.
	 */
	void addFeature(SonProductFeature feature)
	{
		features.put(feature.getFeature(), feature);
	}
	
	/**
	 * The lookup takes an ISonFeature while the keys are SonFeature, so a match depends on that
	 * argument's equals and hashCode agreeing with the stored key.
	 */
	boolean hasFeature(ISonFeature feature)
	{
		return features.containsKey(feature);
	}
	
	/**
	 * Returns null both when the feature is absent and when its value is null; call hasFeature to
	 * tell the two apart.
	 */
	Object getFeature(ISonFeature feature)
	{
		if (hasFeature(feature))
		{
			// Safe to dereference because hasFeature just confirmed the key, and addFeature never
			// stores a null entry.
			return features.get(feature).getValue();
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public String getDefaultLicense() {
		return defaultLicense;
	}
	
	private void setDefaultLicense(String defaultLicense) {
		this.defaultLicense = defaultLicense;
	}
}
